/*
 * Holds the attribute id array for RecyclerView's styled attributes, together with the constants
 * that index a TypedArray obtained with that array.
 */
package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * Each index constant below is a position in this array. Inserting, removing or reordering ids
     * shifts the meaning of every later constant, so both must change together.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183, 2130903218, 2130903423, 2130903437, 2130903443};
    // Indices into RecyclerView, in that array's order (RecyclerView and LayoutManager.getProperties read them).
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;
}
