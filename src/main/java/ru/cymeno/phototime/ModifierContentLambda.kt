@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.cymeno.phototime

import androidx.compose.foundation.text.CursorHandle
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

class ModifierContentLambda : (Any?, Any?) -> Any? {
    // 0 restarts the app's own content, anything else the default cursor handle
    private val kind: Int
    private val modifier: Modifier
    private val value: Int

    constructor(modifier: Modifier, value: Int) {
        kind = 0
        this.modifier = modifier
        this.value = value
    }

    /**
     * The three-argument form is what selects kind 1. flags does not reach invoke.
     */
    constructor(modifier: Modifier, flags: Int, value: Int) {
        kind = 1
        this.modifier = modifier
        this.value = value
    }

    /**
     * Both kinds expect a Composer and then an Int. Anything else fails the cast.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val integer = p2 as Int
        return when (kind) {
            0 -> modifierContent(modifier, value, composer, integer)
            else -> {
                val updateChangedFlags = 1
                // The stored value goes last, and the freshly computed flags go second.
                // The private DefaultCursorHandle, as drawn by the internal CursorHandle that shows it.
                runComposable(composer, updateChangedFlags) { CursorHandle(OffsetProvider { Offset.Zero }, modifier) }
                Unit
            }
        }
    }
}
