/*
 * Supplies fixed pieces of the map screen UI as composable lambdas, each created once in an object
 * val: button labels, two check icons and the language title. Labels with a RowScope receiver fit
 * a button's content slot, while the receiver-less lambdas fit plain composable slots such as a
 * title or an icon. The three functions at the end each hand one stored lambda to runComposable,
 * together with a caller-supplied composer and changed mask, for code that holds a Composer rather
 * than calling from a composable.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

object `ComposableSingletons$MapScreenKt` {
    internal val openSettingsLabel: @Composable RowScope.() -> Unit =
        @Composable
        {
            // This label is centered, unlike the other labels here, so a wrapped settings prompt
            // stays aligned.
            Text(text = stringResource(R.string.open_settings), textAlign = TextAlign.Center)
        }

    internal val loadDemoLabel: @Composable RowScope.() -> Unit =
        @Composable
        {
            Text(stringResource(R.string.load_demo))
        }

    internal val resetFiltersLabel: @Composable RowScope.() -> Unit =
        @Composable
        {
            Text(stringResource(R.string.reset_filters))
        }

    internal val currentLanguageCheck: @Composable () -> Unit =
        @Composable
        {
            // A null contentDescription makes accessibility services treat the check as
            // decorative. Its 16 dp size is the only difference from the theme check below.
            Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp))
        }

    internal val selectedThemeCheck: @Composable () -> Unit =
        @Composable
        {
            Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(18.dp))
        }

    internal val cancelLabel: @Composable RowScope.() -> Unit =
        @Composable
        {
            Text(stringResource(R.string.cancel))
        }

    internal val languageLabel: @Composable () -> Unit =
        @Composable
        {
            Text(stringResource(R.string.language))
        }

    /** The language dialog's title. */
    fun titleContent(composer: Composer, changed: Int) = runComposable(composer, changed, languageLabel)

    /** The 18 dp check: the selected theme's icon. */
    fun iconContent(composer: Composer, changed: Int) = runComposable(composer, changed, selectedThemeCheck)

    /** The 16 dp check: the current language. */
    fun actionContent(composer: Composer, changed: Int) = runComposable(composer, changed, currentLanguageCheck)
}
