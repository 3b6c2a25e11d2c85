/*
 * Routes a three-argument composable call to one of five bodies, each receiving one captured value
 * plus the caller's scope or Modifier, Composer and Int.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

// Captures of several lambdas; classId selects which body runs.
class PolaroidLambda4(
    private val classId: Int,
    private val arg0: Any?,
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * The constructor is public, so classId is unchecked: 0 to 3 pick named bodies and any other
     * value runs mapStateBox. The runtime type of arg0 must match the chosen branch, or its cast
     * throws.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (classId) {
        0 -> rowTitle(arg0 as String, p1 as RowScope, p2 as Composer, p3 as Int)
        1 -> mapInteractionModifier(arg0 as MutableInteractionSource, p1 as Modifier, p2 as Composer, p3 as Int)
        2 -> mapIntStateRow(arg0 as MutableIntState, p1 as RowScope, p2 as Composer, p3 as Int)
        3 -> mapAccessRow(arg0 as Access, p1 as RowScope, p2 as Composer, p3 as Int)
        else -> mapStateBox(arg0 as MutableState<*>, p1 as BoxScope, p2 as Composer, p3 as Int)
    }
}
