/*
 * Forwards a Composer and changed flags to one of two photo recomposition functions, passing the
 * same captured photo, cache, modifier, scale, flag and both saved flag values to either one.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

/** Перекомпоновка изображения фотографии; вариант выбирает [classId]. */
class ViewerLambda31(
  private val photo: Photo,
  private val cache: ThumbCache,
  private val modifier: Modifier,
  private val contentScale: ContentScale,
  private val flag: Boolean,
  private val changed: Int,
  private val defaults: Int,
  private val classId: Int,
) : Function2<Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
    // Any classId other than 0 selects the thumbnail variant.
    0 -> recomposePhoto(photo, cache, modifier, contentScale, flag, changed, defaults, p1 as Composer, p2 as Int)
    else -> recomposePhotoThumb(photo, cache, modifier, contentScale, flag, changed, defaults, p1 as Composer, p2 as Int)
  }
}
