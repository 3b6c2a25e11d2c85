/*
 * Adapts a Composer and changed-flags pair into a recomposition of either a thumbnail strip or a
 * FlowRow, depending on classId. The two public constructors set classId and reuse the same
 * generic slots for different values, so first, second, third, firstInt, secondInt and function
 * mean different things in each branch.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier

/** Перекомпоновка ленты миниатюр (classId 0) либо FlowRow (classId 1). */
class ViewerLambda3 private constructor(
  private val classId: Int,
  private val modifier: Modifier,
  private val first: Any?,
  private val second: Any?,
  private val third: Any?,
  private val firstInt: Int,
  private val secondInt: Int,
  private val function: Function<*>,
) : Function2<Any?, Any?, Any?> {
  /**
   * For classId 1, the arrangements and alignment go into first to third, the two row limits into
   * firstInt and secondInt, and the content into function.
   */
  constructor(modifier: Modifier, horizontal: Arrangement.Horizontal, vertical: Arrangement.Vertical, verticalAlignment: BiasAlignment.Vertical, maxItemsInEachRow: Int, maxLines: Int, content: ComposableLambda, changed: Int) : this(1, modifier, horizontal, vertical, verticalAlignment, maxItemsInEachRow, maxLines, content)
  /**
   * For classId 0, the list, cache and map go into first to third, the index into firstInt,
   * changed into secondInt and onPick into function.
   */
  constructor(list: List<*>, index: Int, cache: ThumbCache, map: Map<*, *>, modifier: Modifier, onPick: Function1<*, *>, changed: Int) : this(0, modifier, list, cache, map, index, changed, onPick)

  override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
    0 -> recomposeThumbStrip(first as List<*>, firstInt, second as ThumbCache, third as Map<*, *>, modifier, function as (Any?) -> Unit, secondInt, p1 as Composer, p2 as Int)
    else -> {
      // This branch uses a fixed flag value and ignores p2.
      val updateChangedFlags = 1572913
      // The content lambda receives the FlowRow scope as this, the current composer and 0 as its
      // flags.
      runComposable(p1 as Composer, updateChangedFlags) { FlowRow(modifier, first as Arrangement.Horizontal, second as Arrangement.Vertical, third as BiasAlignment.Vertical, firstInt, secondInt) { (function as ComposableLambda)(this, currentComposer, 0) } }
      Unit
    }
  }
}
