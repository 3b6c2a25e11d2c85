package ru.cymeno.phototime

/** Настройки темы вместе с колбэками их изменения. */
class UiSettings(
    val mode: ThemeMode,
    val dynamic: Boolean,
    val onMode: (ThemeMode) -> Unit,
    val onDynamic: (Boolean) -> Unit,
)
