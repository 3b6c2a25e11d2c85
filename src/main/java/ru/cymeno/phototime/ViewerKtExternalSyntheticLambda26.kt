/*
 * Dispatches six two-argument bodies over three stored captures. The secondary constructors each
 * fix a classId and reorder their arguments into first, second and third. invoke reads the fields
 * back in the order each body expects: cases 0 to 3 use stored order, while 4 and 5 read them out
 * of order.
 */
package ru.cymeno.phototime

import android.content.SharedPreferences
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.TextStyle
import kotlinx.coroutines.CoroutineScope

// Merged two-argument lambdas; classId selects which body runs.
class ViewerKtExternalSyntheticLambda26(val first:Any?, val second:Any?, val third:Any?, val classId:Int) : Function2<Any?, Any?, Any?> {
  /**
   * Stores p1 in first and p0 in second; case 4 reads second then first, so languageItemContent gets
   * (p0, p1) back in call order.
   */
  constructor(p0:String, p1:String, p2:MutableState<*>) : this(p1, p0, p2, 4)

  /**
   * Stores p2 in first, p0 in second and p1 in third; case 5 reads second, third, first, so
   * accessBannerContent gets (p0, p1, p2).
   */
  constructor(p0:Access, p1:ColorScheme, p2:Function0<Unit>) : this(p2, p0, p1, 5)

  /**
   * classId 5, or any value other than 0 through 4, runs accessBannerContent.
   */
  public override fun invoke(p1:Any?, p2:Any?):Any? = when (classId) {
    0 -> sharePill(first as Function0<Unit>, second as String, third as TextStyle, p1 as Composer, p2 as Int)
    // Here p1 and p2 are cast to a pointer change and an Offset, unlike the Composer and Int of
    // cases 0, 2, 4 and 5.
    1 -> onTimelineDrag(first as State<*>, second as State<*>, third as PointerInputScope, p1 as PointerInputChange, p2 as Offset)
    2 -> MainActivity.rootContent(first as SharedPreferences, second as MutableState<*>, third as MutableState<*>, p1 as Composer, p2 as Int)
    3 -> ratePhoto(first as CoroutineScope, second as MutableState<*>, third as PhotoDao, p1 as Photo, p2 as Int)
    4 -> languageItemContent(second as String, first as String, third as MutableState<*>, p1 as Composer, p2 as Int)
    else -> accessBannerContent(second as Access, third as ColorScheme, first as Function0<Unit>, p1 as Composer, p2 as Int)
  }
}
