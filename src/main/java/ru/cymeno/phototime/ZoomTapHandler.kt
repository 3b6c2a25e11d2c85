package ru.cymeno.phototime

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Tap the zoom slider to jump the zoom to that level. */
internal class ZoomTapHandler(
    private val onZoom: (Float) -> Unit,
    private val minZ: Float,
    private val maxZ: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Same inverted mapping as dragging: the top gives maxZ and the bottom gives minZ. A tap
        // halfway down gives their midpoint.
        detectTapGestures(onTap = { p -> this@invoke.size.height.let { h -> onZoom(minZ + (maxZ - minZ) * (1f - (p.y / h).coerceIn(0f, 1f))) } })
    }
}
