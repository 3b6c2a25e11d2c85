package ru.cymeno.phototime

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ViewerKtExternalSyntheticLambda16(val request:ViewerRequest, pagerState:PagerState, val callback:Function1<*, *>, val scope:CoroutineScope, val firstState:MutableState<*>, val secondState:MutableState<*>, val floatState:MutableFloatState, val thirdState:MutableState<*>, val fourthState:MutableState<*>, val fifthState:MutableState<*>, val animatable:Animatable<*, *>, val action:Function0<*>, val classId:Int) : Function0<Any?> {
  /**
   * Kept under the PagerState type that the constructor takes.
   */
  val pagerState:PagerState = pagerState

  /**
   * Both bodies get the same twelve captures in the same order; classId 0 picks closeOnDeviceBack,
   * every other value closeOnBackButton.
   */
  public override fun invoke():Any? = when (classId) {
    0 -> closeOnDeviceBack(request, pagerState, callback, scope, firstState, secondState, floatState, thirdState, fourthState, fifthState, animatable, action)
    else -> closeOnBackButton(request, pagerState, callback, scope, firstState, secondState, floatState, thirdState, fourthState, fifthState, animatable, action)
  }
}
