/*
 * Drives swipe-down-to-dismiss for the photo viewer. Drag deltas build up in the shared dragY
 * state. On release, either closeViewer runs or dragY animates back to zero. While zoomed, no
 * detector is installed at all. Most constructor states are only passed on to closeViewer.
 */
package ru.cymeno.phototime

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animate
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * When not zoomed, accumulates downward vertical drag; releasing past 110 dp closes the viewer,
 * otherwise the drag offset goes back to zero.
 */
internal class ViewerDragHandler(
    private val zoomed: MutableState<Boolean>,
    private val density: Float,
    private val scope: CoroutineScope,
    private val dragY: MutableFloatState,
    private val req: ViewerRequest,
    private val pager: PagerState,
    private val targetFor: (Int) -> Rect,
    private val phase: MutableState<Int>,
    private val size: MutableState<IntSize>,
    private val rectB: MutableState<Rect>,
    private val transPhoto: MutableState<Rect>,
    private val rectA: MutableState<Rect>,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val onClosed: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // zoomed is read only when this block starts, so a later change takes effect only if the
        // pointer input block restarts.
        if (zoomed.value) return
        detectVerticalDragGestures(
            onDragEnd = {
                if (dragY.floatValue > 110f * density) {
                    // Reached only past 110 dp. At density 2.5 that is 275 px.
                    closeViewer(req, pager, targetFor, scope, phase, this@ViewerDragHandler.size, dragY, rectB, transPhoto, rectA, progress, onClosed)
                } else {
                    scope.launch { animate(dragY.floatValue, 0f) { v, _ -> dragY.floatValue = v } }
                }
            },
            onDragCancel = { scope.launch { animate(dragY.floatValue, 0f) { v, _ -> dragY.floatValue = v } } },
        ) { change, amount ->
            change.consume()
            // Clamping at zero means upward drags never move the viewer above its rest position.
            // They only undo downward travel.
            dragY.floatValue = (dragY.floatValue + amount).coerceAtLeast(0f)
        }
    }
}
