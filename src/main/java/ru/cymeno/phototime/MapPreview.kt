/*
 * Holds immutable map view settings: center and zoom default to null, and viewerIndex defaults to
 * -1.
 */
package ru.cymeno.phototime

class MapPreview(
    val sheet: Boolean = false,
    val viewerIndex: Int = -1, val year: Int? = null, val city: String? = null,
    val zoomBoost: Double = 1.0, val panX: Double = 0.0, val panY: Double = 0.0,
    val center: Pair<Double, Double>? = null, val zoom: Double? = null,
)
