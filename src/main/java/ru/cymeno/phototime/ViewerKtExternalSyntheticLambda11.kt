package ru.cymeno.phototime

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State

// Merged lambdas capturing one value; classId selects which body runs.
class ViewerKtExternalSyntheticLambda11(val classId:Int, val captured:Any?) : Function0<Any?> {
  /**
   * Each branch casts captured to its own type, so a classId paired with the wrong value throws
   * ClassCastException only when invoked.
   */
  public override fun invoke():Any? = when (classId) {
    0 -> viewerLambda0(captured as ViewerRequest)
    1 -> AppDb_Impl.AppDbImplLambda1(captured as AppDb_Impl)
    2 -> mainActivityLambda2(captured as Context)
    3 -> mainActivityLambda3(captured as State<*>)
    4 -> mainActivityLambda4(captured as MutableIntState)
    5 -> toggleDynamicColors(captured as UiSettings)
    else -> holdCameraZoom(captured as MutableLongState)
  }
}
