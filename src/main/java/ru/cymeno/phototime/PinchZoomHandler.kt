/*
 * Turns two-finger gestures into a zoom factor and pan offset, kept in two Compose states that the
 * caller reads when drawing.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged

/**
 * Awaits the first down, then processes pinch-zoom events until all fingers lift.
 */
internal class PinchZoomHandler(
    private val scale: MutableFloatState,
    private val off: MutableState<Offset>,
) {
    suspend fun AwaitPointerEventScope.handlePinch() {
        awaitFirstDown()
        do {
            val event = awaitPointerEvent()
            // Events are handled when two fingers are down, or while already zoomed so that one
            // finger can pan. Unzoomed one-finger events stay unconsumed for other handlers.
            if (event.changes.count { it.pressed } >= 2 || scale.floatValue > 1.01f) {
                val zoom = event.calculateZoom()
                val pan = event.calculatePan()
                val ns = (scale.floatValue * zoom).coerceIn(1f, 5f)
                // The pan limit is half the extra size. At width 1000 and scale 3, x may range
                // over ±1000.
                val maxX = (size.width * (ns - 1f)) / 2f
                val maxY = (size.height * (ns - 1f)) / 2f
                val cur = off.value
                off.value = Offset((cur.x + pan.x).coerceIn(-maxX, maxX), (cur.y + pan.y).coerceIn(-maxY, maxY))
                scale.floatValue = ns
                // Near scale 1 the offset resets, so the unzoomed image is centred.
                if (ns <= 1.01f) off.value = Offset.Zero
                event.changes.forEach { if (it.positionChanged()) it.consume() }
            }
        } while (event.changes.any { it.pressed })
    }
}
