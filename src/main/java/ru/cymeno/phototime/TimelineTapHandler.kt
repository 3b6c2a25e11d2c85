/*
 * Forwards each tap on the timeline to onTimelineOffsetEnd, together with the sample-list and
 * selector states and the pointer scope, so the tapped position can become a selected time.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Tap the timeline to jump to that moment. */
internal class TimelineTapHandler(
    private val ys: State<List<Long>>,
    private val sel: State<(Long) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { p -> onTimelineOffsetEnd(ys, sel, this@invoke, p) })
    }
}
