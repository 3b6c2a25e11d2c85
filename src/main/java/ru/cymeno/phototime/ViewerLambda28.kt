/*
 * Adapts a two-argument call from Compose (a Composer and an Int of changed flags) into one of ten
 * composable calls, picked by classId and fed by the captured number, first and second. The casts
 * on first and second rely on the creator matching them to the classId, and a mismatch throws
 * ClassCastException on invoke. Branches 1 to 8 ignore p2 and return Unit, while branch 0 and the
 * last branch pass p2 on and return what they get back.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.cymeno.phototime

import androidx.compose.animation.core.Transition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.pager.PagerLazyLayoutItemProvider
import androidx.compose.foundation.text.ContextMenuArea
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector

/** Составные лямбды с двумя захваченными значениями и числом; ветку выбирает [classId]. */
class ViewerLambda28(
  private val number: Int,
  private val first: Any?,
  private val second: Any?,
  private val classId: Int,
) : Function2<Any?, Any?, Any?> {
  /**
   * Builds the lazy-layout item form: index goes to number, provider to first and key to second,
   * so classId 3 can call Item(index, key).
   */
  constructor(provider: LazyLayoutItemProvider, index: Int, key: Any?, changed: Int, classId: Int) : this(index, provider, key, classId)

  override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
    0 -> recomposeViewerContent(first as Function0<Unit>, second as Function2<Composer, Int, Unit>, number, p1 as Composer, p2 as Int)
    1 -> {
      val composer = p1 as Composer
      // Setting bit 0 of the incoming flags turns a number of 6 into 7, while 7 stays 7.
      val updateChangedFlags = number or 1
      runComposable(composer, updateChangedFlags) { (first as Transition<Any?>).animateTo(second) }
      Unit
    }
    2 -> {
      runComposable(p1 as Composer, number or 1) { Canvas(first as Modifier, second as (DrawScope) -> Unit) }
      Unit
    }
    3 -> {
      val composer = p1 as Composer
      // Here number is the item index, not a flag set, so the flags are the fixed value 1.
      val updateChangedFlags = 1
      runComposable(composer, updateChangedFlags) { (first as LazyLayoutItemProvider).Item(number, second as Any) }
      Unit
    }
    4 -> {
      val composer = p1 as Composer
      val updateChangedFlags = 1
      runComposable(composer, updateChangedFlags) { (first as PagerLazyLayoutItemProvider).Item(number, second as Any) }
      Unit
    }
    5 -> {
      runComposable(p1 as Composer, number or 1) { ContextMenuArea(first as TextFieldSelectionManager, second as @Composable () -> Unit) }
      Unit
    }
    6 -> {
      runComposable(p1 as Composer, number or 1) { CompositionLocalProvider(first as ProvidedValue<*>, second as @Composable () -> Unit) }
      Unit
    }
    7 -> {
      // The Array of ProvidedValue in first is spread into the vararg parameter.
      runComposable(p1 as Composer, number or 1) { CompositionLocalProvider(*(first as Array<ProvidedValue<*>>), content = second as @Composable () -> Unit) }
      Unit
    }
    8 -> {
      // Unlike the other branches, this one calls first directly, with second as its argument, and
      // does not go through runComposable.
      val composer = p1 as Composer
      // Здесь флаг 1 добавляется уже после пересчёта флагов.
      val changed = number or 1
      (first as ComposableLambda).invoke(second, composer, changed)
      Unit
    }
    else -> recomposeIconLabel(first as ImageVector, second as String, number, p1 as Composer, p2 as Int)
  }
}
