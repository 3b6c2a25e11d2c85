// Stand-in for the Yandex Mobile Ads SDK internal yads.FocusTargetProvider (an item view that names its focus target), from its callers.
package yads

import android.view.View

interface FocusTargetProvider {
    /** The view inside the item that takes focus, or null for the item itself. */
    val focusTarget: View?
}
