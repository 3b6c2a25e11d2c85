/*
 * Holds two fixed captures and takes one argument per call. invoke casts first, second and p1 to
 * the body's types and passes them in that order. The constructor checks nothing, so a mismatch
 * between classId and the captures shows up only as a ClassCastException on invoke.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.sqlite.SQLiteConnection
import kotlinx.coroutines.CoroutineScope

// Merged lambdas capturing two values; classId selects which body runs.
class ViewerKtExternalSyntheticLambda13(val classId:Int, val first:Any?, val second:Any?) : Function1<Any?, Any?> {
  /**
   * Values 0 through 5 are listed; 6 or any other value calls rateCurrentPhoto with first cast to
   * Function2 and p1 cast to Int.
   */
  public override fun invoke(p1:Any?):Any? = when (classId) {
    0 -> scrollToThumbPage(first as CoroutineScope, second as PagerState, p1 as Int)
    1 -> showIndexProgress(first as CoroutineScope, second as MutableState<*>, p1 as Indexer.Progress)
    2 -> fadeAndScale(first as State<*>, second as State<*>, p1 as GraphicsLayerScope)
    3 -> selectYearAndClearRated(first as MutableState<*>, second as MutableIntState, p1 as Int)
    // Both database cases fix the dao and the data at construction, while the caller supplies the
    // SQLiteConnection as p1 at call time.
    4 -> PhotoDao_Impl.insertPhotos(first as PhotoDao_Impl, second as List<*>, p1 as SQLiteConnection)
    5 -> PhotoDao_Impl.insertRating(first as PhotoDao_Impl, second as RatingEntity, p1 as SQLiteConnection)
    else -> rateCurrentPhoto(first as Function2<*, *, *>, second as Photo, p1 as Int)
  }
}
