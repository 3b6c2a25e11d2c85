/*
 * Turns pagerPage into a four-argument function. The request, cache, pager state and two states
 * are fixed at construction.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class ViewerKtExternalSyntheticLambda20(val request:ViewerRequest, val thumbCache:ThumbCache, pagerState:PagerState, val firstState:MutableState<*>, val secondState:MutableState<*>) : Function4<Any?, Any?, Any?, Any?, Any?> {
  /**
   * Exposed as PagerState, the type the constructor takes.
   */
  val pagerState:PagerState = pagerState

  /**
   * p1 to p4 are cast to scope, Int, Composer and Int and are appended after the five captures in
   * that order.
   */
  public override fun invoke(p1:Any?, p2:Any?, p3:Any?, p4:Any?):Any? {
    p1 as PagerScope
    p2 as Int
    p3 as Composer
    p4 as Int
    return pagerPage(request, thumbCache, pagerState, firstState, secondState, p1, p2, p3, p4)
  }
}
