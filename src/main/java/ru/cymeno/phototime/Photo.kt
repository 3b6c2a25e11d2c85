package ru.cymeno.phototime

import android.net.Uri
import java.util.Calendar
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.tan

/** Фото в модели карты: координаты уже в mercator-единицах, год и hue вычислены заранее. */
class Photo(val e: PhotoEntity) {
    /**
     * Ranges 0 to 1 from west to east.
     */
    val mx: Double = (e.lon + 180.0) / 360.0
    val my: Double = run {
        // The clamp keeps the logarithm finite at the poles. my runs from 0 in the north to 1 in
        // the south.
        val lat = e.lat.coerceIn(-85.0, 85.0) * Math.PI / 180.0
        (1.0 - ln(tan(lat) + 1.0 / cos(lat)) / Math.PI) / 2.0
    }
    /**
     * The year uses the device's default time zone.
     */
    val year: Int = Calendar.getInstance().let { it.timeInMillis = e.takenAt; it.get(Calendar.YEAR) }
    /** Стабильный тон маркера по id (детерминированный хеш). */
    val hue: Float = (e.id * 2654435761L and 0xffff) / 65535f * 360f
    val id: Long get() = e.id
    val uri: Uri get() = Uri.parse(e.uri)
    val isDemo: Boolean get() = e.id < 0
}
