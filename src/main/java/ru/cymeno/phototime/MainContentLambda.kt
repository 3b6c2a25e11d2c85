/*
 * Packs two composable content lambdas, one for a column and one for a box with constraints, into
 * one three-argument function object. The two constructors take the same values and differ only in
 * whether the color scheme or the state comes first; that order is what selects the kind. invoke
 * casts its arguments to the scope, the Composer and an Int, then forwards everything stored to
 * the matching content function.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State

class MainContentLambda : (Any?, Any?, Any?) -> Any? {
    // 0 renders the column content, anything else the box content
    private val kind: Int
    private val colorScheme: ColorScheme
    private val state: State<*>
    private val denied: Boolean
    private val primaryAction: () -> Unit
    private val secondaryAction: () -> Unit
    private val tertiaryAction: () -> Unit

    /**
     * Putting the color scheme first selects kind 0, the column content.
     */
    constructor(
        colorScheme: ColorScheme,
        state: State<*>,
        denied: Boolean,
        primaryAction: () -> Unit,
        secondaryAction: () -> Unit,
        tertiaryAction: () -> Unit
    ) {
        kind = 0
        this.colorScheme = colorScheme
        this.state = state
        this.denied = denied
        this.primaryAction = primaryAction
        this.secondaryAction = secondaryAction
        this.tertiaryAction = tertiaryAction
    }

    /**
     * Putting the state first selects kind 1, the box content, so swapping the first two arguments
     * at a call site changes which content renders.
     */
    constructor(
        state: State<*>,
        colorScheme: ColorScheme,
        denied: Boolean,
        primaryAction: () -> Unit,
        secondaryAction: () -> Unit,
        tertiaryAction: () -> Unit
    ) {
        kind = 1
        this.state = state
        this.colorScheme = colorScheme
        this.denied = denied
        this.primaryAction = primaryAction
        this.secondaryAction = secondaryAction
        this.tertiaryAction = tertiaryAction
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return when (kind) {
            0 -> {
                val scope = p1 as ColumnScope
                val composer = p2 as Composer
                // A null or non-Int third argument fails this cast.
                val intValue = p3 as Int
                columnContent(colorScheme, state, denied, primaryAction, secondaryAction, tertiaryAction, scope, composer, intValue)
            }
            else -> {
                val scope = p1 as BoxWithConstraintsScope
                val composer = p2 as Composer
                val intValue = p3 as Int
                boxContent(state, colorScheme, denied, primaryAction, secondaryAction, tertiaryAction, scope, composer, intValue)
            }
        }
    }
}
