/*
 * Handles pointer input on one thumbnail by waiting for taps and reporting the captured index.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Обработчик касаний миниатюры: по нажатию сообщает индекс [i]. */
internal class ViewerThumbStripTap(
  private val onPick: Function1<Int, Unit>,
  private val i: Int,
) : PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // The tap offset is ignored, and each tap calls onPick with the same i.
    detectTapGestures(onTap = { offset ->
      onPick.invoke(i)
      Unit
    })
  }
}
