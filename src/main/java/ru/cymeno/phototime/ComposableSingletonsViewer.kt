/*
 * Provides the viewer's back icon as a lambda built once in an object val. iconContent passes this
 * lambda to runComposable along with an explicit composer and changed mask.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

object `ComposableSingletons$ViewerKt` {
    internal val backIcon: @Composable () -> Unit =
        @Composable
        {
            // The auto-mirrored arrow flips in right-to-left layouts, and the fixed white tint
            // ignores the theme's content color.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                contentDescription = stringResource(R.string.back),
                modifier = Modifier.size(30.dp),
                tint = Color.White
            )
        }

    /** The back button's icon, run through an explicit [composer]. */
    fun iconContent(composer: Composer, changed: Int) = runComposable(composer, changed, backIcon)
}
