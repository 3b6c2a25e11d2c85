/*
 * Holds two tap handlers. One passes a slider tap, the zoom range and the pointer scope to
 * onZoomSliderTap. The other sends double taps on a zoomable view, with its scale and offset
 * states, to onZoomableDoubleTap, and single taps to zoomableSingleTap.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/** Tap the zoom slider to jump the zoom to that level. */
internal class ZoomTapHandler(
    private val onZoom: (Float) -> Unit,
    private val minZ: Float,
    private val maxZ: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { p -> onZoomSliderTap(onZoom, minZ, this@invoke, maxZ, p) })
    }
}

/**
 * Handles double-tap (zoom/unzoom animation) and single-tap (calls [onTap]).
 */
internal class DoubleTapZoomHandler(
    private val scope: CoroutineScope,
    private val scale: MutableFloatState,
    private val off: MutableState<Offset>,
    private val onTap: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Because onDoubleTap is set, detectTapGestures reports onTap only after the double-tap
        // timeout passes without a second tap, so single taps arrive slightly late.
        detectTapGestures(
            onDoubleTap = { pos -> onZoomableDoubleTap(this@invoke, scope, scale, off, pos) },
            onTap = { zoomableSingleTap(onTap, it) },
        )
    }
}
