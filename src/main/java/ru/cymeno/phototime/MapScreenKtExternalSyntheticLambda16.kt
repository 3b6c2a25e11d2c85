/*
 * Replays a theme-mode click with the stored settings and mode: classId 0 calls
 * onThemeModeButtonClick, and any other value calls onThemeModeSelected.
 */
package ru.cymeno.phototime

class MapScreenKtExternalSyntheticLambda16 : Function0<Any?> {

    constructor(
        settings: UiSettings,
        mode: ThemeMode,
        classId: Int,
    ) {
        this.classId = classId
        this.settings = settings
        this.mode = mode
    }

    override fun invoke(): Any? {
        return when (classId) {
            0 -> onThemeModeButtonClick(settings, mode)
            else -> onThemeModeSelected(settings, mode)
        }
    }

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int

    val settings: UiSettings

    val mode: ThemeMode
}
