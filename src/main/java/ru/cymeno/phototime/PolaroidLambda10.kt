/*
 * Adapts a three-argument Compose call to one of two composable bodies, passing the caller's
 * scope, Composer and Int through unchanged alongside the two captured values.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Captures of two lambdas; classId selects which body runs.
class PolaroidLambda10(
    private val arg0: Any?,
    private val arg1: MutableState<*>,
    private val classId: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (classId) {
        // Only classId 0 reaches rowLabel, and every other value, negative ones included, falls to
        // mapColorSchemeBox, whose cast throws ClassCastException unless arg1 is really a
        // MutableIntState.
        0 -> rowLabel(arg0 as String, arg1, p1 as RowScope, p2 as Composer, p3 as Int)
        else -> mapColorSchemeBox(arg0 as ColorScheme, arg1 as MutableIntState, p1 as BoxScope, p2 as Composer, p3 as Int)
    }
}
