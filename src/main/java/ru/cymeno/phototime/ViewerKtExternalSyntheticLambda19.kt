/*
 * Adapts one of two layer bodies to a one-argument function over a GraphicsLayerScope that shares
 * both captured states.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

class ViewerKtExternalSyntheticLambda19(val floatState:MutableFloatState, val state:MutableState<*>, val classId:Int) : Function1<Any?, Any?> {
  public override fun invoke(p1:Any?):Any? {
    // The cast runs before the branch, so a wrong argument fails for either classId.
    p1 as GraphicsLayerScope
    return when (classId) {
      0 -> dismissDragLayer(floatState, state, p1)
      else -> zoomPanLayer(floatState, state, p1)
    }
  }
}
