/*
 * Turns vertical drags on the zoom slider into zoom levels. It raises [dragging] when a drag
 * starts and hands drag end and cancel to helpers.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Drag vertically on the slider to zoom; [dragging] is true while a drag is in progress. */
internal class ZoomDragHandler(
    private val dragging: MutableState<Boolean>,
    private val onZoom: (Float) -> Unit,
    private val minZ: Float,
    private val maxZ: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The top of the slider gives maxZ and the bottom gives minZ. With minZ 2, maxZ 18, height
        // 400 and y 100, f = 0.25 and the zoom is 2 + 16 × 0.75 = 14. A y outside the slider
        // clamps to the nearest end.
        detectDragGestures(
            onDragStart = { dragging.value = true },
            onDragEnd = { onZoomSliderDragEnd(dragging) },
            onDragCancel = { onZoomSliderDragCancel(dragging) },
            onDrag = { change, _ ->
                val h = size.height
                val f = (change.position.y / h).coerceIn(0f, 1f)
                onZoom(minZ + (maxZ - minZ) * (1f - f))
            },
        )
    }
}
