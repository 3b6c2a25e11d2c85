/*
 * Supplies the four-argument content for AnimatedContent over a String: the scope, the current
 * string, a Composer and flags are forwarded, together with one captured style value, to one of
 * four text renderers.
 */
package ru.cymeno.phototime

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Shadow

/** Содержимое AnimatedContent для строкового состояния; ветку выбирает [classId]. */
class ViewerLambda5(
  private val classId: Int,
  private val captured: Any?,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = when (classId) {
    0 -> {
      // classId 0 expects a Shadow in captured, and every other branch expects a ColorScheme.
      animatedTextContent(captured as Shadow, p1 as AnimatedContentScope, p2 as String, p3 as Composer, p4 as Int)
    }
    1 -> {
      animatedTitleContent(captured as ColorScheme, p1 as AnimatedContentScope, p2 as String, p3 as Composer, p4 as Int)
    }
    2 -> {
      animatedSubtitleContent(captured as ColorScheme, p1 as AnimatedContentScope, p2 as String, p3 as Composer, p4 as Int)
    }
    else -> {
      animatedHeaderContent(captured as ColorScheme, p1 as AnimatedContentScope, p2 as String, p3 as Composer, p4 as Int)
    }
  }
}
