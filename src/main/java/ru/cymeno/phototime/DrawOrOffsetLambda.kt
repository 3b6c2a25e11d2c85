/*
 * Packs three single-argument callbacks into one function object, whose kind is fixed at
 * construction and picks the target in invoke. The first constructor always yields the drawing
 * kind. The second takes its kind from the caller: 1 means timeline offset start and any other
 * value means offset end. The untyped fields hold different objects for each kind and are cast
 * back when the object is invoked.
 */
package ru.cymeno.phototime

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputScope

class DrawOrOffsetLambda : (Any?) -> Any? {
    // 0 draws with the color scheme, 1 and anything else handle timeline offsets
    private val kind: Int
    private val primary: Any
    private val secondary: Any
    private val state: State<*>

    constructor(
        colorScheme: ColorScheme,
        colors: List<*>,
        animation: InfiniteTransition.TransitionAnimationState<*, *>
    ) {
        kind = 0
        primary = colorScheme
        secondary = colors
        state = animation
    }

    constructor(state: State<*>, otherState: State<*>, pointerScope: PointerInputScope, kind: Int) {
        this.kind = kind
        this.state = state
        primary = otherState
        secondary = pointerScope
    }

    /**
     * The argument and the fields are cast for the chosen kind, so an argument of the wrong type
     * throws ClassCastException. Kind 2, for instance, reaches the else branch and handles the
     * offset end.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> drawAnimatedColors(primary as ColorScheme, secondary as List<*>, state, p1 as DrawScope)
            1 -> {
                val otherState = primary as State<*>
                val scope = secondary as PointerInputScope
                val offset = p1 as Offset
                onTimelineOffsetStart(state, otherState, scope, offset)
            }
            else -> {
                val otherState = primary as State<*>
                val scope = secondary as PointerInputScope
                val offset = p1 as Offset
                onTimelineOffsetEnd(state, otherState, scope, offset)
            }
        }
    }
}
