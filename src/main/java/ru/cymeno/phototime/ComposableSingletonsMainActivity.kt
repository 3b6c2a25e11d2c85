/*
 * Holds the permission screen's button labels as composable lambdas in object vals, so each lambda
 * is built once and every caller reuses the same instance. The RowScope receiver lets each label
 * be passed straight in as a Material 3 button's content.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

object `ComposableSingletons$MainActivityKt` {
    internal val openSettingsLabel: @Composable RowScope.() -> Unit =
        @Composable
        {
            Text(stringResource(R.string.open_settings))
        }

    internal val grantLabel: @Composable RowScope.() -> Unit =
        @Composable
        {
            // The text is centered so that wrapped lines of the grant prompt stay aligned.
            Text(text = stringResource(R.string.perm_grant), textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
        }

    internal val demoLabel: @Composable RowScope.() -> Unit =
        @Composable
        {
            Text(text = stringResource(R.string.perm_demo), textAlign = TextAlign.Center, style = MaterialTheme.typography.labelLarge)
        }
}
