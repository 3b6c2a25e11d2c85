package ru.cymeno.phototime

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density

// Merged lambdas capturing one value; classId selects which body runs.
class ViewerKtExternalSyntheticLambda18(val classId:Int, val captured:Any?) : Function1<Any?, Any?> {
  /**
   * captured is cast per branch on invoke; classId 4 or any unlisted value runs
   * isStale with p1 as a map entry.
   */
  public override fun invoke(p1:Any?):Any? = when (classId) {
    0 -> heroOffset(captured as Rect, p1 as Density)
    1 -> zoomableSingleTap(captured as Function0<Unit>, p1 as Offset)
    2 -> onDynamicColorsChange(captured as UiSettings, p1 as Boolean)
    3 -> mapFrameFactory(captured as MapFrame, p1 as Context)
    else -> MarkerEngine.isStale(captured as MarkerEngine, p1 as Map.Entry<*, *>)
  }
}
