package ru.cymeno.phototime

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.exifinterface.media.ExifInterface
import com.android.providers.media.MediaProvider
import java.io.File
import kotlin.math.abs
import kotlin.random.Random
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.robolectric.Robolectric

/**
 * The device's photos for the tests and the start command: registers the media provider stand-in
 * and writes JPEGs with EXIF into DCIM/Camera. Needs @GraphicsMode(NATIVE) for real JPEG bytes.
 */
object Samples {
    fun register(): MediaProvider = Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)

    /**
     * A photo at [lat], [lon] (written as raw EXIF rationals, so out-of-range values stay), taken
     * at [taken] (EXIF form) and stored [w]×[h] with [orientation].
     */
    fun photo(
        name: String, lat: Double?, lon: Double?, taken: String? = "2021:06:15 12:00:00",
        w: Int = 64, h: Int = 48, orientation: Int = ExifInterface.ORIENTATION_NORMAL, hue: Float = 200f,
    ): File {
        val f = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$name.jpg").apply { parentFile!!.mkdirs() }
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val colors = intArrayOf(Color.HSVToColor(floatArrayOf(hue, 0.5f, 0.95f)), Color.HSVToColor(floatArrayOf((hue + 60) % 360, 0.8f, 0.5f)))
        Canvas(bmp).drawPaint(Paint().apply { shader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), colors, null, Shader.TileMode.CLAMP) })
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(f).apply {
            if (lat != null && lon != null) {
                setAttribute(ExifInterface.TAG_GPS_LATITUDE, rational(lat))
                setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, if (lat < 0) "S" else "N")
                setAttribute(ExifInterface.TAG_GPS_LONGITUDE, rational(lon))
                setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, if (lon < 0) "W" else "E")
            }
            taken?.let { setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, it) }
            setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation")
            saveAttributes()
        }
        return f
    }

    private fun rational(v: Double) = "${(abs(v) * 1_000_000).toLong()}/1000000,0/1,0/1"

    /** [n] photos from a few cities over ten years (the start command's -Dsamples=N). */
    fun write(n: Int) {
        val r = Random(7)
        repeat(n) { i ->
            val (lat, lon) = CITIES[i % CITIES.size]
            photo(
                "IMG_%04d".format(i + 1), lat + r.nextDouble(-0.05, 0.05), lon + r.nextDouble(-0.08, 0.08),
                "%d:%02d:%02d 12:%02d:00".format(2015 + i % 10, 1 + i % 12, 1 + i % 28, i % 60),
                w = 320, h = 240, hue = r.nextFloat() * 360,
            )
        }
    }

    /** AppDb keeps its instance in a static field, which outlives each test's application. */
    fun closeDb() = AppDb::class.java.getDeclaredField("inst").run {
        isAccessible = true
        (get(null) as AppDb?)?.close()
        set(null, null)
    }

    private val CITIES = listOf(55.7558 to 37.6173, 59.9386 to 30.3141, 41.9028 to 12.4964, 43.5855 to 39.7231)

    /** The map of the activity's map view, once the view hands it over. */
    fun map(rule: ComposeTestRule, s: ActivityScenario<MainActivity>): MapLibreMap {
        var map: MapLibreMap? = null
        s.onActivity { mapView(it.window.decorView)!!.getMapAsync { m -> map = m } }
        rule.waitForIdle()
        return map!!
    }

    fun mapView(v: View): MapView? = when (v) {
        is MapView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { mapView(v.getChildAt(it)) }
        else -> null
    }
}
