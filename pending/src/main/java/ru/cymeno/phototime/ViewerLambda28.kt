package ru.cymeno.phototime

import androidx.compose.animation.core.Transition
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.pager.PagerLazyLayoutItemProvider
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.internal.ComposableLambdaImpl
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
   * Index is stored as number, provider as first and key as second, so branches 3 and 4 read them
   * back in that order.
   */
  constructor(provider: LazyLayoutItemProvider, index: Int, key: Any?, changed: Int, classId: Int) : this(index, provider, key, classId)

  /**
   * p1 is always cast to Composer; p2 is read as the changed Int only in branch 0 and the else
   * branch.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
    // Here number is passed on unchanged next to p2, unlike the branches that fold it into
    // updateChangedFlags.
    0 -> ViewerKt.recomposeViewerContent(first as Function0<Unit>, second as Function2<Composer, Int, Unit>, number, p1 as Composer, p2 as Int)
    1 -> {
      val composer = p1 as Composer
      // The low bit is set before updateChangedFlags is applied; branches 2, 5, 6 and 7 follow the
      // same order.
      val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(number or 1)
      (first as Transition<Any?>).animateTo(second, composer, updateChangedFlags)
      Unit
    }
    2 -> {
      ImageKt.Canvas(first as Modifier, second as (DrawScope) -> Unit, p1 as Composer, AnchoredGroupPath.updateChangedFlags(number or 1))
      Unit
    }
    3 -> {
      val composer = p1 as Composer
      // Item calls pass a constant 1, because number holds the item index in branches 3 and 4.
      val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(1)
      (first as LazyListItemProviderImpl).Item(number, second, composer, updateChangedFlags)
      Unit
    }
    4 -> {
      val composer = p1 as Composer
      val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(1)
      (first as PagerLazyLayoutItemProvider).Item(number, second, composer, updateChangedFlags)
      Unit
    }
    5 -> {
      BasicTextKt.ContextMenuArea(first as TextFieldSelectionManager, second as ComposableLambdaImpl, p1 as Composer, AnchoredGroupPath.updateChangedFlags(number or 1))
      Unit
    }
    6 -> {
      AnchoredGroupPath.CompositionLocalProvider(first as ProvidedValue<*>, second as Function2<Composer, Int, Unit>, p1 as Composer, AnchoredGroupPath.updateChangedFlags(number or 1))
      Unit
    }
    7 -> {
      AnchoredGroupPath.CompositionLocalProvider(first as Array<ProvidedValue<*>>, second as Function2<Composer, Int, Unit>, p1 as Composer, AnchoredGroupPath.updateChangedFlags(number or 1))
      Unit
    }
    8 -> {
      val composer = p1 as Composer
      // Здесь флаг 1 добавляется уже после пересчёта флагов.
      val changed = AnchoredGroupPath.updateChangedFlags(number) or 1
      (first as ComposableLambdaImpl).invoke(second, composer, changed)
      Unit
    }
    else -> MainActivityKt.recomposeIconLabel(first as ImageVector, second as String, number, p1 as Composer, p2 as Int)
  }
}
