package ru.cymeno.phototime

import androidx.compose.runtime.MutableState

// Merged lambdas capturing one state; classId selects which body runs.
class ViewerKtExternalSyntheticLambda10(val state:MutableState<*>, val classId:Int) : Function0<Any?> {
  /**
   * Any classId other than 0 through 8, negatives included, runs closePolaroidSheet; the same state
   * goes to every body.
   */
  public override fun invoke():Any? = when (classId) {
    0 -> toggleChrome(state)
    1 -> onZoomSliderDragEnd(state)
    2 -> onZoomSliderDragCancel(state)
    3 -> clearViewerRequest(state)
    4 -> toggleRatedFilter(state)
    5 -> openMenu(state)
    6 -> closeMenu(state)
    7 -> closeDialog(state)
    8 -> openLanguageDialog(state)
    else -> closePolaroidSheet(state)
  }
}
