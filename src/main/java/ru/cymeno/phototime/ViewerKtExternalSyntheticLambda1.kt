/*
 * Packs three two-argument bodies into one Function2. Each public constructor fixes classId and
 * decides which capture goes into first and which into second. invoke casts p1 to Composer and p2
 * to Int before it branches.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package ru.cymeno.phototime

import androidx.compose.foundation.text.selection.SelectionHandleIcon
import androidx.compose.foundation.text.selection.TextFieldSelectionHandle
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.ResolvedTextDirection

// Merged restart lambdas; classId selects which body runs.
class ViewerKtExternalSyntheticLambda1 private constructor(val classId:Int, val first:Any?, val second:Any?, val flag:Boolean, val changed:Int) : Function2<Any?, Any?, Any?> {
  /**
   * Stores the function in first and the modifier in second, the reverse of the parameter order;
   * case 1 reads them back as (second, first).
   */
  constructor(modifier:Modifier, function:Function0<*>, flag:Boolean, changed:Int) : this(1, function, modifier, flag, changed)

  /**
   * The photo is stored in first and the modifier in second, matching the order that case 0 passes
   * them.
   */
  constructor(photo:Photo, modifier:Modifier, flag:Boolean, changed:Int) : this(0, photo, modifier, flag, changed)

  /**
   * The flag is kept in its own field, the direction in first and the manager in second.
   */
  constructor(flag:Boolean, direction:ResolvedTextDirection, manager:TextFieldSelectionManager, changed:Int) : this(2, direction, manager, flag, changed)

  /**
   * The constructor is private and the public ones set only 0, 1 or 2, so the else branch always
   * means classId 2.
   */
  public override fun invoke(p1:Any?, p2:Any?):Any? = when (classId) {
    0 -> {
      p1 as Composer
      p2 as Int
      recomposeDemoPhoto(first as Photo, second as Modifier, flag, changed, p1, p2)
    }
    1 -> {
      p1 as Composer
      p2 as Int
      // changed.or(1) sets the lowest bit; for example, changed 6 becomes 7.
      runComposable(p1, changed.or(1)) { SelectionHandleIcon(second as Modifier, first as Function0<Boolean>, flag) }
      Unit
    }
    else -> {
      p1 as Composer
      p2 as Int
      runComposable(p1, changed.or(1)) { TextFieldSelectionHandle(flag, first as ResolvedTextDirection, second as TextFieldSelectionManager) }
      Unit
    }
  }
}
