/*
 * Three composable bodies share one Any? capture and one Int. invoke casts the capture to whatever
 * type its branch needs.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.Composer

// Merged composable lambdas; classId selects which body runs.
class ViewerKtExternalSyntheticLambda25(val captured:Any?, val capturedInt:Int, val classId:Int) : Function2<Any?, Any?, Any?> {
  /**
   * Fixes classId to 0, so only ratingRow can be reached; the other bodies need the primary
   * constructor.
   */
  constructor(function:Function1<*, *>, capturedInt:Int) : this(function, capturedInt, 0)

  /**
   * capturedInt is the first argument for ratingRow but the second for the other two bodies.
   */
  public override fun invoke(p1:Any?, p2:Any?):Any? = when (classId) {
    0 -> {
      p1 as Composer
      p2 as Int
      ratingRow(capturedInt, captured as Function1<Int, Unit>, p1, p2)
    }
    1 -> {
      p1 as Composer
      p2 as Int
      recomposeIndexingScreen(captured as Indexer.Progress, capturedInt, p1, p2)
    }
    else -> {
      p1 as Composer
      p2 as Int
      recomposePhotoTimeApp(captured as UiSettings, capturedInt, p1, p2)
    }
  }
}
