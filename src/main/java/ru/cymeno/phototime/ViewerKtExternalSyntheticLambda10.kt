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
    1 -> MapScreenZoomSliderLambda1(state)
    2 -> MapScreenZoomSliderLambda2(state)
    3 -> mapScreenLambda3(state)
    4 -> mapScreenLambda4(state)
    5 -> mapScreenLambda5(state)
    6 -> mapScreenLambda6(state)
    7 -> mapScreenLambda7(state)
    8 -> mapScreenLambda8(state)
    else -> closePolaroidSheet(state)
  }
}
