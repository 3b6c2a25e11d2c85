// Two of the merged bodies call Compose-internal functions.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package ru.cymeno.phototime

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Replays one of three composable calls with captured arguments. classId picks the body, and the
 * five untyped slots hold a different type in each branch.
 */
class MapScreenKtExternalSyntheticLambda21 : Function2<Any?, Any?, Any?> {

    /**
     * Always sets classId 2, the ContextMenuItem branch. The slots map as follows: label goes to
     * second, colors to fourth, modifier to third, leadingIcon to fifth, onClick to
     * first and changed to changed.
     */
    constructor(
        label: String,
        colors: ContextMenuColors,
        modifier: Modifier,
        leadingIcon: Function3<*, *, *, *>,
        onClick: Function0<*>,
        changed: Int,
    ) {
        this.classId = 2
        this.second = label
        this.fourth = colors
        this.third = modifier
        this.fifth = leadingIcon
        this.first = onClick
        this.changed = changed
    }

    /**
     * Takes classId as given, so this constructor serves branches 0 and 1. The caller must pass
     * arguments of the types that branch casts to, or invoke throws ClassCastException.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        changed: Int,
        classId: Int,
    ) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.changed = changed
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (classId) {
            0 -> mapControlsRecompose(
                (first as Function0<Unit>),
                (second as Function0<Unit>),
                third as Modifier,
                (fourth as Function1<Int, Unit>),
                (fifth as Function1<Any?, Unit>),
                changed,
                p1 as Composer,
                p2 as Int
            )

            1 -> {
                val transition = first as Transition<Any?>
                val state = second as Transition<Any?>.TransitionAnimationState<Any?, AnimationVector>
                val spec = fifth as FiniteAnimationSpec<Any?>
                val composer = p1 as Composer
                p2 as Int
                // Sets the lowest bit of the stored mask and passes it through updateChangedFlags.
                // The internal call receives that result, not the raw mask.
                val changedFlags = changed or 1
                // The third and fourth slots are passed through untyped, without a cast.
                runComposable(composer, changedFlags) {
                    // The library's private UpdateInitialAndTargetValues, through its internal parts.
                    if (transition.isSeeking) state.updateInitialAndTargetValue(third, fourth, spec)
                    else state.updateTargetValue(fourth, spec)
                }
                // Returns Unit so that every branch of invoke yields a value.
                Unit
            }

            else -> {
                val label = second as String
                val colors = fourth as ContextMenuColors
                val modifier = third as Modifier
                val leadingIcon = fifth as ComposableLambda
                val onClick = first as Function0<Unit>
                val composer = p1 as Composer
                p2 as Int
                // Flags are handled the same way as in branch 1, but computed inline in the
                // argument list.
                runComposable(composer, changed or 1) {
                    ContextMenuItem(
                        label,
                        true,
                        colors,
                        modifier,
                        { color: Color -> leadingIcon(color, currentComposer, 0) },
                        onClick,
                    )
                }
                Unit
            }
        }
    }

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int

    val first: Any?

    val second: Any?

    val third: Any?

    val fourth: Any?

    val fifth: Any?

    val changed: Int
}
