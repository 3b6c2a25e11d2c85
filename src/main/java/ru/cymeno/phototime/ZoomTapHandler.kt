package ru.cymeno.phototime

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Tap the zoom slider to jump the zoom to that level. */
internal class ZoomTapHandler(
    private val onZoom: (Float) -> Unit,
    private val minZ: Float,
    private val maxZ: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Same inverted mapping as dragging: the top gives maxZ and the bottom gives minZ. A tap
        // halfway down gives their midpoint.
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
        // Any scale above 1.01 counts as zoomed, the same cut-off PinchZoomHandler uses.
        detectTapGestures(
            onDoubleTap = { pos ->
                val target = if (scale.floatValue > 1.01f) 1f else 2.5f
                val fromScale = scale.floatValue
                val fromOffset = off.value
                val toOffset =
                    if (target == 1f) Offset.Zero
                    else {
                        val cx = size.width / 2f
                        val cy = size.height / 2f
                        // This keeps the tapped point fixed while scaling around the centre. For a
                        // 1000×2000 view, a tap at (300, 500) with target 2.5 gives (300, 750).
                        Offset((cx - pos.x) * (target - 1f), (cy - pos.y) * (target - 1f))
                    }
                scope.launch {
                    // Scale and offset share one t from the values captured at tap time, so they
                    // move together. Damping 0.8 lets t overshoot 1 slightly.
                    animate(0f, 1f, animationSpec = spring(0.8f, 400f)) { t, _ ->
                        scale.floatValue = fromScale + (target - fromScale) * t
                        off.value = Offset(fromOffset.x + (toOffset.x - fromOffset.x) * t, fromOffset.y + (toOffset.y - fromOffset.y) * t)
                    }
                }
            },
            onTap = { onTap() },
        )
    }
}
