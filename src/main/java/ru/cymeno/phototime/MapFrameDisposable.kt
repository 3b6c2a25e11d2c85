/*
 * Shuts down the map held by [frame] when the effect leaves composition, calling only the
 * lifecycle steps the owner actually reached.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle

internal class MapFrameDisposable(
    private val scope: DisposableEffectScope,
    private val lifecycle: Lifecycle,
    private val frame: MapFrame,
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching swallows any failure from the map calls, so dispose never throws.
        runCatching {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) frame.map.onPause()
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) frame.map.onStop()
            frame.map.onDestroy()
        }
    }
}
