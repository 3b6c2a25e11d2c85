/*
 * Dispatches a two-argument call by classId alone: branch 0 computes a thumbnail key from an index
 * and a Photo, and the rest draw fixed screen content from a Composer and flags.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.Composer

/** Лямбды без захваченных значений: ключ миниатюры и содержимое экранов. */
class ViewerLambda36(
  private val classId: Int,
) : Function2<Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
    // In this branch p1 and p2 are the item index and the photo, not a Composer and flags.
    0 -> thumbKey(p1 as Int, p2 as Photo)
    1 -> `ComposableSingletons$MapScreenKt`.titleContent(p1 as Composer, p2 as Int)
    2 -> `ComposableSingletons$MapScreenKt`.iconContent(p1 as Composer, p2 as Int)
    3 -> `ComposableSingletons$MapScreenKt`.actionContent(p1 as Composer, p2 as Int)
    4 -> `ComposableSingletons$PolaroidKt`.captionContent(p1 as Composer, p2 as Int)
    else -> `ComposableSingletons$ViewerKt`.iconContent(p1 as Composer, p2 as Int)
  }
}
