package ru.cymeno.phototime

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Star
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.runtime.currentComposer

/** The app's icon set. */
object UiIcons {
    val Share: ImageVector get() = Icons.Rounded.Share
}

/** Star badge of rated thumbnails. */
val star: ImageVector get() = Icons.Rounded.Star

/** Press feedback: the element shrinks a little while [src] is pressed. */
fun Modifier.bouncy(src: MutableInteractionSource): Modifier = composed { mapInteractionModifier(src, this, currentComposer, 0) }

/** The body of [bouncy], run through an explicit [composer]. */
fun mapInteractionModifier(src: MutableInteractionSource, modifier: Modifier, composer: Composer, changed: Int): Modifier {
    var result = modifier
    runComposable(composer, changed) {
        val pressed = src.collectIsPressedAsState()
        val scale = animateFloatAsState(if (pressed.value) 0.92f else 1f, label = "bouncy")
        result = modifier.graphicsLayer {
            scaleX = scale.value
            scaleY = scale.value
        }
    }
    return result
}
