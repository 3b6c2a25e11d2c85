package ru.cymeno.phototime

import androidx.compose.runtime.MutableState
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style

/**
 * Switches the map to the dark or the standard style when the currently loaded style
 * ([Style.getUri]) differs from the wanted one, and re-localizes labels on the
 * [Style.OnStyleLoaded] callback.
 */
internal class StyleSwitcher(
    private val dark: Boolean,
    private val mapRef: MutableState<MapLibreMap?>,
) {
    fun run() {
        val cur = mapRef.value?.style?.uri
        val want = if (dark) "https://tiles.openfreemap.org/styles/dark" else "https://tiles.openfreemap.org/styles/liberty"
        // Reloads only when the loaded style differs, so repeat runs leave the map as it is.
        if (cur != want) {
            // Labels are localized in the load callback because each loaded style brings its own
            // labels. With a null map, nothing happens.
            mapRef.value?.setStyle(
                Style.Builder().fromUri(want),
            ) { style -> localizeLabels(style) }
        }
    }
}
