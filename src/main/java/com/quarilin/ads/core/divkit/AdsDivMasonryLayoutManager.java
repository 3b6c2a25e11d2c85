/*
 * Replaces directional focus navigation for a vertical masonry grid. Each arrow-key move is mapped
 * to a FocusDirection, and the attached children are snapshotted as MasonryItemInfo records of
 * adapter position, span index and decorated top and bottom. MasonryFocusFinder then picks the
 * next position from these records. The three focus hooks all use that result, preferring a
 * FocusTargetProvider's own target, and fall back to the parent class for horizontal orientation
 * or for focus outside an item.
 */
package com.quarilin.ads.core.divkit;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

import yads.AdsDivBindingContext;
import yads.AdsDivGalleryData;
import yads.AdsDivGalleryView;
import yads.FocusDirection;
import yads.FocusTargetProvider;
import yads.MasonryFocusFinder;
import yads.MasonryItemInfo;

public final class AdsDivMasonryLayoutManager extends AdsDivGridLayoutManager {
    public AdsDivMasonryLayoutManager(AdsDivBindingContext bindingContext, AdsDivGalleryView galleryView, AdsDivGalleryData galleryData, int i) {
        super(bindingContext, galleryView, galleryData, i);
    }

    /**
     * Returns null for a non-arrow direction such as FOCUS_FORWARD, when the finder finds no
     * neighbour, or when the chosen position has no attached view.
     */
    private final View findNextFocusView(View view, int i) {
        FocusDirection direction;
        MasonryItemInfo itemInfo;
        // 17, 33, 66 and 130 are View.FOCUS_LEFT, FOCUS_UP, FOCUS_RIGHT and FOCUS_DOWN.
        if (i != 17) {
            if (i != 33) {
                if (i != 66) {
                    if (i != 130) {
                        direction = null;
                    } else {
                        direction = FocusDirection.DOWN;
                    }
                } else {
                    direction = FocusDirection.RIGHT;
                }
            } else {
                direction = FocusDirection.UP;
            }
        } else {
            direction = FocusDirection.LEFT;
        }
        if (direction == null) {
            return null;
        }
        int position = getPosition(view);
        // Only attached children are gathered, so the finder can move only within the views
        // currently laid out.
        IntProgression until = RangesKt.until(0, getChildCount());
        ArrayList arrayList2 = new ArrayList();
        IntIterator it = until.iterator();
        while (it.hasNext()) {
            View childAt = getChildAt(it.nextInt());
            if (childAt != null) {
                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                itemInfo = null;
                // A child is skipped if it lacks staggered layout params or has position -1, since
                // both span index and position are needed.
                StaggeredGridLayoutManager.LayoutParams layoutParams2 = layoutParams instanceof StaggeredGridLayoutManager.LayoutParams ? (StaggeredGridLayoutManager.LayoutParams) layoutParams : null;
                if (layoutParams2 != null) {
                    Integer valueOf = Integer.valueOf(getPosition(childAt));
                    if (valueOf.intValue() == -1) {
                        valueOf = null;
                    }
                    if (valueOf != null) {
                        int intValue = valueOf.intValue();
                        // Example: a child at position 5 in span 1, drawn from y 120 to 340 with
                        // decorations included, becomes MasonryItemInfo(5, 1, 120, 340).
                        itemInfo = new MasonryItemInfo(intValue, layoutParams2.getSpanIndex(), getDecoratedTop(childAt), getDecoratedBottom(childAt));
                    }
                }
            } else {
                itemInfo = null;
            }
            if (itemInfo != null) {
                arrayList2.add(itemInfo);
            }
        }
        // Layout direction 1 is RTL, so this flag tells the finder when spans run right to left.
        Integer nextPosition = MasonryFocusFinder.findNextPosition(arrayList2, position, direction, getRecyclerView().getLayoutDirection() == 1);
        if (nextPosition != null) {
            return findViewByPosition(nextPosition.intValue());
        }
        return null;
    }

    @Override
    public final boolean onAddFocusables(RecyclerView parent, ArrayList<View> views, int i, int i2) {
        // Orientation 1 is vertical; horizontal grids keep the default focusables.
        if (getOrientation() == 1) {
            FocusTargetProvider focusTargetProvider = null;
            FocusDirection direction = i != 17 ? i != 33 ? i != 66 ? i != 130 ? null : FocusDirection.DOWN : FocusDirection.RIGHT : FocusDirection.UP : FocusDirection.LEFT;
            if (direction != null) {
                // With no focused view, or with focus outside any item, the default collection
                // runs.
                View findFocus = parent.findFocus();
                if (findFocus == null) {
                    return super.onAddFocusables(parent, views, i, i2);
                }
                View findContainingItemView = parent.findContainingItemView(findFocus);
                if (findContainingItemView == null) {
                    return super.onAddFocusables(parent, views, i, i2);
                }
                View findNextFocusView = findNextFocusView(findContainingItemView, i);
                if (findNextFocusView != null) {
                    if (findNextFocusView instanceof FocusTargetProvider) {
                        focusTargetProvider = (FocusTargetProvider) findNextFocusView;
                    }
                    if (focusTargetProvider != null) {
                        View focusTarget = focusTargetProvider.getFocusTarget();
                        if (focusTarget != null) {
                            findNextFocusView = focusTarget;
                        }
                    }
                    views.add(findNextFocusView);
                }
                // true tells RecyclerView the list was handled, so only the computed neighbour
                // becomes a candidate inside the list, or nothing when there is no neighbour.
                return true;
            }
            return super.onAddFocusables(parent, views, i, i2);
        }
        return super.onAddFocusables(parent, views, i, i2);
    }

    @Override
    public final View onFocusSearchFailed(View focused, int i, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View focusTarget;
        if (getOrientation() != 1) {
            return super.onFocusSearchFailed(focused, i, recycler, state);
        }
        View findContainingItemView = getRecyclerView().findContainingItemView(focused);
        if (findContainingItemView == null) {
            return super.onFocusSearchFailed(focused, i, recycler, state);
        }
        // The parent call runs before the snapshot so any children it lays out can be found; its
        // returned view is discarded.
        super.onFocusSearchFailed(focused, i, recycler, state);
        View findNextFocusView = findNextFocusView(findContainingItemView, i);
        if (findNextFocusView != null) {
            // A provider's non-null focus target replaces the item view itself.
            FocusTargetProvider focusTargetProvider = findNextFocusView instanceof FocusTargetProvider ? (FocusTargetProvider) findNextFocusView : null;
            return (focusTargetProvider == null || (focusTarget = focusTargetProvider.getFocusTarget()) == null) ? findNextFocusView : focusTarget;
        } else if (i != 17 && i != 66 && i != 130) {
            return null;
        } else {
            return focused;
        }
    }

    @Override
    public final View onInterceptFocusSearch(View focused, int i) {
        View focusTarget;
        // This runs before the framework's own search, so inside a vertical grid the finder's
        // choice overrides the default one.
        if (getOrientation() != 1) {
            return super.onInterceptFocusSearch(focused, i);
        }
        View findContainingItemView = getRecyclerView().findContainingItemView(focused);
        if (findContainingItemView == null) {
            return super.onInterceptFocusSearch(focused, i);
        }
        View findNextFocusView = findNextFocusView(findContainingItemView, i);
        if (findNextFocusView != null) {
            FocusTargetProvider focusTargetProvider = findNextFocusView instanceof FocusTargetProvider ? (FocusTargetProvider) findNextFocusView : null;
            return (focusTargetProvider == null || (focusTarget = focusTargetProvider.getFocusTarget()) == null) ? findNextFocusView : focusTarget;
        }
        // With no neighbour, left and right keep focus in place, while up, down and other
        // directions go to the parent's handling.
        return (i == 17 || i == 66) ? focused : super.onInterceptFocusSearch(focused, i);
    }
}
