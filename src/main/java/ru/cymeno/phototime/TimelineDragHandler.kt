/*
 * Turns drags over the timeline into time selections. Drag start and each move go to helpers along
 * with the sample-list and selector states. Reading both through State.value means the latest
 * values are used without restarting pointer input.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Swipe the timeline to drag-select. */
internal class TimelineDragHandler(
    private val ys: State<List<Long>>,
    private val sel: State<(Long) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { p -> onTimelineOffsetStart(ys, sel, this, p) },
            onDragEnd = {},
            onDragCancel = {},
            onDrag = { change, drag -> onTimelineDrag(ys, sel, this, change, drag) },
        )
    }
}

/** Maps an x coordinate to a sampled time and selects it. */
@Suppress("UNCHECKED_CAST")
internal fun pickTimeline(ys: State<*>, sel: State<*>, scope: PointerInputScope, x: Float) {
    val ts = ys.value as List<Long>
    val width = scope.size.width
    // The index is proportional to x over the width. With width 200, 50 samples and x 70, i = 17.
    // Positions past either edge clamp to the first or last sample.
    val i = (x / width * ts.size).toInt().coerceIn(0, ts.size - 1)
    (sel.value as (Long) -> Unit)(ts[i])
}
