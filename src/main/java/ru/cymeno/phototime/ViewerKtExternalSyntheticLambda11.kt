/*
 * Wraps one captured value as a no-argument function. invoke casts the value to the type the
 * chosen body needs, so a capture of the wrong type fails with ClassCastException only when it is
 * invoked.
 */
package ru.cymeno.phototime

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State

// Merged lambdas capturing one value; classId selects which body runs.
class ViewerKtExternalSyntheticLambda11(val classId:Int, val captured:Any?) : Function0<Any?> {
  /**
   * classId 6, or any value outside 0 through 5, runs holdCameraZoom.
   */
  public override fun invoke():Any? = when (classId) {
    0 -> viewerPageCount(captured as ViewerRequest)
    1 -> AppDb_Impl.createPhotoDao(captured as AppDb_Impl)
    2 -> openAppSettings(captured as Context)
    3 -> indexingProgress(captured as State<*>)
    4 -> countThumbLoaded(captured as MutableIntState)
    5 -> toggleDynamicColors(captured as UiSettings)
    else -> holdCameraZoom(captured as MutableLongState)
  }
}
