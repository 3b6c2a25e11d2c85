/*
 * Keeps two fixed pieces of the photo card UI as lambdas created once in object vals: the caption
 * field's placeholder and an icon for the saved state. captionContent passes the placeholder to
 * runComposable for callers that hold an explicit Composer.
 */
package ru.cymeno.phototime

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

object `ComposableSingletons$PolaroidKt` {
    internal val captionHint: @Composable () -> Unit =
        @Composable
        {
            Text(stringResource(R.string.caption_hint))
        }

    /**
     * The AnimatedVisibilityScope receiver lets this icon be passed directly as AnimatedVisibility
     * content. The 6 dp end padding keeps a gap between the icon and whatever follows it.
     */
    internal val savedIcon: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable
        {
            Icon(
                imageVector = Icons.Filled.Done,
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 6.dp)
                    .size(18.dp)
            )
        }

    /** The caption field's placeholder, run through an explicit [composer]. */
    fun captionContent(composer: Composer, changed: Int) = runComposable(composer, changed, captionHint)
}
