@file:Suppress("UNCHECKED_CAST")

package ru.cymeno.phototime

import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The map's menu button and its settings menu: the theme and dynamic colours, then the language,
 * rescan, reset index and the demo photos, and the notes; the languages open in a dialog.
 */
@Composable
fun SettingsMenu(settings: UiSettings, onAddDemo: () -> Unit, onRescan: () -> Unit, onResetIndex: () -> Unit, onRemoveDemo: () -> Unit) {
    // The open menu and the open dialog, each by its title; null when closed.
    val menu = remember { mutableStateOf<Int?>(null) }
    val dialog = remember { mutableStateOf<Int?>(null) }
    val cs = MaterialTheme.colorScheme
    Box {
        MapIconButton(Icons.Rounded.Menu, stringResource(R.string.menu), { openMenu(menu) }, menu.value != null)
        DropdownMenu(expanded = menu.value != null, onDismissRequest = { closeMenu(menu) }) {
            Text(stringResource(R.string.theme), Modifier.padding(horizontal = 12.dp, vertical = 8.dp), color = cs.primary, style = MaterialTheme.typography.labelLarge)
            if (LocalConfiguration.current.screenWidthDp >= 360) {
                SingleChoiceSegmentedButtonRow(Modifier.padding(horizontal = 12.dp)) { segmentedButtonsContent(settings, ThemeMode.entries, this, currentComposer, 0) }
            } else {
                FlowRow(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    flowRowSettingsContent(settings, ThemeMode.entries, this, currentComposer, 0)
                }
            }
            ToggleRow(settings.dynamic) { onDynamicColorsChange(settings, it) }
            HorizontalDivider()
            menuItemsColumn(
                { invokeAndCloseMenu({ openLanguageDialog(dialog) }, menu) },
                { invokeAndCloseMenu(onRescan, menu) },
                { invokeAndCloseMenu(onResetIndex, menu) },
                { invokeAndCloseMenu(onAddDemo, menu) },
                { invokeAndCloseMenu(onRemoveDemo, menu) },
                this, currentComposer, 0,
            )
            HorizontalDivider()
            for (note in listOf(R.string.privacy_note, R.string.ads_note)) {
                Text(stringResource(note), Modifier.padding(horizontal = 12.dp, vertical = 4.dp), color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    if (dialog.value != null) {
        val system = stringResource(R.string.lang_system)
        AlertDialog(
            onDismissRequest = { closeDialog(dialog) },
            confirmButton = { TextButton({ closeDialog(dialog) }, content = `ComposableSingletons$MapScreenKt`.cancelLabel) },
            title = `ComposableSingletons$MapScreenKt`.languageLabel,
            text = {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    for ((tag, name) in listOf("" to system) + LANGUAGES) languageItemContent(tag, name, dialog, currentComposer, 0)
                }
            },
        )
    }
}

/** Opens the menu. */
fun openMenu(menu: MutableState<*>) {
    (menu as MutableState<Int?>).value = R.string.menu
}

/** Closes the menu. */
fun closeMenu(menu: MutableState<*>) {
    (menu as MutableState<Int?>).value = null
}

/** Closes the dialog. */
fun closeDialog(dialog: MutableState<*>) {
    (dialog as MutableState<Int?>).value = null
}

/** Opens the language dialog. */
fun openLanguageDialog(dialog: MutableState<*>) {
    (dialog as MutableState<Int?>).value = R.string.language
}

/** Runs a menu item's action, then closes the menu. */
fun invokeAndCloseMenu(action: () -> Unit, menu: MutableState<Int?>) {
    action()
    menu.value = null
}

/** Runs a dialog's action, then closes the dialog. */
fun invokeAndCloseDialog(action: () -> Unit, dialog: MutableState<Int?>) {
    action()
    dialog.value = null
}

/** Runs the action, then hides what the flag shows. */
fun invokeAndHide(action: () -> Unit, flag: MutableState<Boolean?>) {
    action()
    flag.value = false
}

/** Runs the action, then flips the flag. */
fun invokeAndToggle(action: () -> Unit, flag: MutableState<Boolean?>) {
    action()
    flag.value = flag.value != true
}

/** Runs the action, then resets the flag. */
fun invokeAndReset(action: () -> Unit, flag: MutableState<Boolean?>) {
    action()
    flag.value = null
}

/** The menu's actions: the language (with the current one), rescan, reset index, add and remove the demo photos. */
fun menuItemsColumn(
    onLanguage: () -> Unit,
    onRescan: () -> Unit,
    onResetIndex: () -> Unit,
    onAddDemo: () -> Unit,
    onRemoveDemo: () -> Unit,
    scope: ColumnScope,
    composer: Composer,
    changed: Int,
) = runComposable(composer, changed) {
    val current = Lang.nameOf(Lang.current()) ?: stringResource(R.string.lang_system)
    DropdownMenuItem(
        text = `ComposableSingletons$MapScreenKt`.languageLabel,
        onClick = onLanguage,
        trailingIcon = { labelTextContent(current, currentComposer, 0) },
    )
    for ((label, action) in listOf(R.string.rescan to onRescan, R.string.reset_index to onResetIndex, R.string.add_demo to onAddDemo, R.string.remove_demo to onRemoveDemo)) {
        val text = stringResource(label)
        DropdownMenuItem(text = { labelTextContent(text, currentComposer, 0) }, onClick = action)
    }
}

/** A slot's text. */
fun labelTextContent(label: String, composer: Composer, changed: Int) = runComposable(composer, changed) { Text(label) }

/** A slot's switch, bound to [state]. */
fun stateSwitchContent(state: MutableState<Boolean?>, composer: Composer, changed: Int) =
    runComposable(composer, changed) { Switch(state.value == true, { state.value = it }) }

/** One segmented button per theme mode in [modes]. */
fun segmentedButtonsContent(settings: UiSettings, modes: List<*>, scope: SingleChoiceSegmentedButtonRowScope, composer: Composer, changed: Int) =
    runComposable(composer, changed) {
        modes.forEachIndexed { i, m ->
            val mode = m as ThemeMode
            val on = settings.mode == mode
            with(scope) {
                SegmentedButton(
                    selected = on,
                    onClick = { onThemeModeButtonClick(settings, mode) },
                    shape = SegmentedButtonDefaults.itemShape(i, modes.size),
                    icon = { SegmentedButtonDefaults.Icon(on, activeContent = `ComposableSingletons$MapScreenKt`.selectedThemeCheck) },
                ) { Text(stringResource(mode.label)) }
            }
        }
    }

/** The same choice as chips that wrap, where the screen is too narrow for the segmented row. */
fun flowRowSettingsContent(settings: UiSettings, modes: List<*>, scope: FlowRowScope, composer: Composer, changed: Int) =
    runComposable(composer, changed) {
        for (m in modes) {
            val mode = m as ThemeMode
            val on = settings.mode == mode
            FilterChip(
                selected = on,
                onClick = { onThemeModeSelected(settings, mode) },
                label = { Text(stringResource(mode.label)) },
                leadingIcon = if (on) `ComposableSingletons$MapScreenKt`.selectedThemeCheck else null,
            )
        }
    }

/** A segmented theme button. */
fun onThemeModeButtonClick(settings: UiSettings, mode: ThemeMode) = settings.onMode(mode)

/** A theme chip. */
fun onThemeModeSelected(settings: UiSettings, mode: ThemeMode) = settings.onMode(mode)

/** The dynamic-colours switch. */
fun onDynamicColorsChange(settings: UiSettings, on: Boolean) = settings.onDynamic(on)

/** Flips dynamic colours. */
fun toggleDynamicColors(settings: UiSettings) = settings.onDynamic(!settings.dynamic)

/** Restart of [ToggleRow]. */
fun toggleRowRecompose(checked: Boolean, onChange: (Boolean) -> Unit, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { ToggleRow(checked, onChange) }

/** The dynamic-colours row: its switch, or a tap anywhere on the row, flips it. */
@Composable
fun ToggleRow(checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onToggleClick(onChange, checked) }.padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.dynamic_colors), Modifier.weight(1f).padding(end = 12.dp), style = MaterialTheme.typography.labelLarge)
        Switch(checked, onChange)
    }
}

/** A tap on a toggle's row. */
fun onToggleClick(onChange: (Boolean) -> Unit, checked: Boolean) = onChange(!checked)

/** One language of the dialog, checked when current; a tap switches the app to it. */
fun languageItemContent(tag: String, name: String, dialog: MutableState<*>, composer: Composer, changed: Int) = runComposable(composer, changed) {
    DropdownMenuItem(
        text = { labelTextContent(name, currentComposer, 0) },
        onClick = { invokeAndCloseDialog({ Lang.set(tag) }, dialog as MutableState<Int?>) },
        trailingIcon = if (tag == Lang.current()) `ComposableSingletons$MapScreenKt`.currentLanguageCheck else null,
    )
}

/** Remove demo: deletes the demo rows only and reloads. */
fun onResetDemo(scope: CoroutineScope, prefs: SharedPreferences, dao: PhotoDao, photos: MutableState<*>, ratings: MutableState<*>, screen: MutableState<*>) =
    scope.launch(block = ResetDemoPhotos(dao, photos as MutableState<List<Photo>>, ratings as MutableState<Map<Long, Int>>))

/** Reset index: deletes every row, clears "indexed" and the thumbnails, back to the permission screen. */
fun onResetAll(scope: CoroutineScope, prefs: SharedPreferences, dao: PhotoDao, photos: MutableState<*>, ratings: MutableState<*>, screen: MutableState<*>, thumbs: ThumbCache) =
    scope.launch(
        block = ResetAllPhotos(prefs, thumbs, dao, photos as MutableState<List<Photo>>, ratings as MutableState<Map<Long, Int>>, screen as MutableState<Screen>),
    )
