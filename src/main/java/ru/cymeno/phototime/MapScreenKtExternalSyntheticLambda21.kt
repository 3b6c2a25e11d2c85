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
     * menuStyle, colors to itemsProvider, modifier to content, leadingIcon to darkMode, onClick to
     * name and changed to currentMinute.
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
        this.menuStyle = label
        this.itemsProvider = colors
        this.content = modifier
        this.darkMode = leadingIcon
        this.name = onClick
        this.currentMinute = changed
    }

    /**
     * Takes classId from index, so this constructor serves branches 0 and 1. The caller must pass
     * arguments of the types that branch casts to, or invoke throws ClassCastException.
     */
    constructor(
        transition: Any?,
        name: Any?,
        content: Any?,
        animation: Any?,
        label: Any?,
        id: Int,
        index: Int,
    ) {
        classId = index
        this.name = transition
        this.menuStyle = name
        this.content = content
        this.itemsProvider = animation
        this.darkMode = label
        currentMinute = id
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val classId = classId
        return when (classId) {
            0 -> mapControlsRecompose(
                (name as Function0<Unit>),
                (menuStyle as Function0<Unit>),
                content as Modifier,
                (itemsProvider as Function1<Int, Unit>),
                (darkMode as Function1<Any?, Unit>),
                currentMinute,
                p1 as Composer,
                p2 as Int
            )

            1 -> {
                val transition = name as Transition<Any?>
                val state = menuStyle as Transition<Any?>.TransitionAnimationState<Any?, AnimationVector>
                val spec = darkMode as FiniteAnimationSpec<Any?>
                val composer = p1 as Composer
                p2 as Int
                // Sets the lowest bit of the stored mask and passes it through updateChangedFlags.
                // The internal call receives that result, not the raw mask.
                val changedFlags = currentMinute or 1
                // Content and itemsProvider are passed through untyped, without a cast.
                runComposable(composer, changedFlags) {
                    // The library's private UpdateInitialAndTargetValues, through its internal parts.
                    if (transition.isSeeking) state.updateInitialAndTargetValue(content, itemsProvider, spec)
                    else state.updateTargetValue(itemsProvider, spec)
                }
                // Returns Unit so that every branch of invoke yields a value.
                Unit
            }

            else -> {
                val label = menuStyle as String
                val colors = itemsProvider as ContextMenuColors
                val modifier = content as Modifier
                val leadingIcon = darkMode as ComposableLambda
                val onClick = name as Function0<Unit>
                val composer = p1 as Composer
                p2 as Int
                // Flags are handled the same way as in branch 1, but computed inline in the
                // argument list.
                runComposable(composer, currentMinute or 1) {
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

    val name: Any?

    val menuStyle: Any?

    val content: Any?

    val itemsProvider: Any?

    val darkMode: Any?

    val currentMinute: Int
}
