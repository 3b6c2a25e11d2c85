/*
 * Applies one of eleven layer bodies to a GraphicsLayerScope, always passing the same captured
 * state.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

// Merged graphics-layer lambdas; classId selects which body runs.
class ViewerKtExternalSyntheticLambda21(val state:State<*>, val classId:Int) : Function1<Any?, Any?> {
  public override fun invoke(p1:Any?):Any? {
    p1 as GraphicsLayerScope
    // classId 10, or any value outside 0 through 9, negatives included, falls to
    // bottomBarChromeLayer; for example, 12 also runs it.
    return when (classId) {
      0 -> starSpringLayer(state, p1)
      1 -> headerLayer(state, p1)
      2 -> featuresLayer(state, p1)
      3 -> buttonsLayer(state, p1)
      4 -> slideHeaderIn(state, p1)
      5 -> slideTimelinePanelIn(state, p1)
      6 -> scaleZoomThumb(state, p1)
      7 -> slideInFromEnd(state, p1)
      8 -> fadeInGrowing(state, p1)
      9 -> topBarChromeLayer(state, p1)
      else -> bottomBarChromeLayer(state, p1)
    }
  }
}
