/*
 * classId 0 forwards a pointer change and a float to dragChanged; any other value writes the first
 * argument into state.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

private class ViewerDragLambda(
    private val state: MutableFloatState,
    private val classId: Int
) : (Any, Any) -> Unit {

    override operator fun invoke(p1: Any, p2: Any) {
        when (classId) {
            // Mismatched argument types throw here.
            0 -> dragChanged(state, p1 as PointerInputChange, p2 as Float)
            1 -> state.floatValue = p1 as Float
            else -> state.floatValue = p1 as Float
        }
    }
}
