/*
 * Hands out circular and square photo thumbnails: demo photos are drawn at once, while real photos
 * get a background decode, and the call returns null until the result is in an LRU cache keyed by
 * photo id. For real photos, loadSquare tries the platform thumbnail and falls back to
 * decodeSampled, then center-crops and scales; makeCircle masks the result, and the small path
 * also keeps the square source for squareImage. Per-id in-flight sets stop duplicate jobs,
 * semaphores cap concurrent decodes, and each successful decode calls scheduleNotify, which
 * debounces onLoaded onto the main thread so callers can query again.
 */
package ru.cymeno.phototime

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.util.LruCache
import android.util.Size

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.ImageBitmap

import java.util.concurrent.ConcurrentHashMap

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore

/**
 * Asynchronous, bounded, LRU-cached thumbnails. Real photos are decoded from
 * their content URI on a background thread (Android 10+ uses
 * ContentResolver.loadThumbnail; older versions fall back to sub-sampled
 * decode). Demo photos render a procedural thumb. Produces circular and
 * square bitmaps.
 */
class ThumbCache(private val ctx: Context, private val onLoaded: () -> Unit) {

    companion object {
        /**
         * Budgets are in bytes because each sizeOf returns bytes; one 160 px ARGB circle is
         * 160*160*4 = 102,400 bytes, so about 491 fit in 48 MB.
         */
        private const val THUMB_BUDGET_BYTES = 48 * 1024 * 1024  // ~48 MB circular bitmaps
        private const val SQUARE_BUDGET_BYTES = 24 * 1024 * 1024  // ~24 MB square sources

        // Size of the small circles.
        const val PX = 160
        // Size of the hi-res circles.
        const val PX_HI = 400
    }

    /**
     * Counts 4 bytes per pixel, matching the ARGB_8888 bitmaps that makeCircle creates.
     */
    private val cache = object : LruCache<Long, ImageBitmap>(THUMB_BUDGET_BYTES) {
        override fun sizeOf(key: Long, value: ImageBitmap): Int =
            value.asAndroidBitmap().let { it.width * it.height * 4 }
    }
    // Square-cropped thumb as a Bitmap, used by squareImage.
    private val square = object : LruCache<Long, Bitmap>(SQUARE_BUDGET_BYTES) {
        // Only the background decode in circle fills this, and circleHi never does, so squareImage
        // finds a real photo only after its small circle has decoded.
        override fun sizeOf(key: Long, value: Bitmap): Int = value.byteCount
    }
    /**
     * add returning false is how circle spots an id that is already queued or decoding.
     */
    private val inFlight = ConcurrentHashMap.newKeySet<Long>()

    /**
     * SupervisorJob keeps one failed decode from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * At most four small decodes run at once, and extra jobs wait in acquire.
     */
    private val sem = Semaphore(4)

    // High-res circle cache + its own decode pool + dedupe.
    private val hiCache = object : LruCache<Long, ImageBitmap>(20 * 1024 * 1024) {
        override fun sizeOf(key: Long, value: ImageBitmap): Int =
            value.asAndroidBitmap().let { it.width * it.height * 4 }
    }
    /**
     * Separate from inFlight, so the small and hi-res decodes of one id can run side by side.
     */
    private val hiInFlight = ConcurrentHashMap.newKeySet<Long>()
    private val hiSem = Semaphore(2)

    private var notifyJob: Job? = null
    private fun scheduleNotify() {
        val running = notifyJob
        // While a notify is still in its 60 ms delay, later calls return here, so a burst of
        // finished decodes fires onLoaded once.
        if (running?.isActive == true) return
        notifyJob = scope.launch {
            delay(60)
            // Switches to Main because decodes finish on IO threads.
            withContext(Dispatchers.Main) { onLoaded() }
        }
    }

    fun circle(p: Photo): ImageBitmap? {
        cache[p.id]?.let { return it }

        // Demo circles are built on the caller's thread, cached and returned, so they are never
        // null.
        if (p.isDemo) {
            // Demo thumbs are square themselves; just mask to a circle.
            val circ = makeCircle(demoSquare(p))
            val ib = circ.asImageBitmap()
            cache.put(p.id, ib)
            return ib
        }

        // A repeat request for an id that is already in flight returns null without starting a
        // second job.
        if (!inFlight.add(p.id)) return null
        scope.launch {
            // The job launches at once but waits here for a permit.
            sem.acquire()
            try {
                val sq = loadSquare(p)
                if (sq != null) {
                    // The square is stored before the circle, so squareImage can use it once the
                    // redraw arrives.
                    square.put(p.id, sq)
                    val circ = makeCircle(sq)
                    cache.put(p.id, circ.asImageBitmap())
                    // Only success notifies; a null or a thrown decode caches nothing, so a later
                    // call tries again.
                    scheduleNotify()
                }
            } catch (_: Throwable) {
            } finally {
                // Runs even on failure, which frees the id for a retry and returns the permit.
                inFlight.remove(p.id)
                sem.release()
            }
        }

        // Until decoded, return null.
        return null
    }

    /**
     * High-resolution circular thumb. Returns from cache immediately if
     * decoded, otherwise null; the actual 400px decode runs on its own
     * background pool. On completion triggers redraw via the shared
     * debounced notifier.
     */
    fun circleHi(p: Photo): ImageBitmap? {
        hiCache[p.id]?.let { return it }
        if (p.isDemo) {
            val ib = makeCircle(demoSquare(p, PX_HI), PX_HI).asImageBitmap()
            hiCache.put(p.id, ib); return ib
        }
        if (!hiInFlight.add(p.id)) return null
        scope.launch {
            hiSem.acquire()
            try {
                // Asks for PX_HI, so API 29+ requests an 800x800 platform thumbnail; the square is
                // not kept.
                val sq = loadSquare(p, PX_HI)
                if (sq != null) {
                    val circ = makeCircle(sq, PX_HI)
                    hiCache.put(p.id, circ.asImageBitmap())
                    scheduleNotify()
                }
            } catch (_: Throwable) { } finally {
                hiInFlight.remove(p.id); hiSem.release()
            }
        }
        return null
    }

    /**
     * Running decodes are not cancelled, so a job that ends after clear still puts its result into
     * a cache.
     */
    fun clear() {
        cache.evictAll()
        hiCache.evictAll()
        square.evictAll()
        squareImg.evictAll()
    }

    /** Procedural square thumbnail — gradient + shapes + year glyph. */
    fun demoSquare(p: Photo, size: Int = PX): Bitmap {
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val c = Canvas(out)
        val h1 = Color.HSVToColor(floatArrayOf(p.hue, 0.45f, 0.95f))
        // The second color is shifted by 40 degrees of hue and wraps, so hue 340 gives 20.
        val h2 = Color.HSVToColor(floatArrayOf((p.hue + 40) % 360, 0.65f, 0.7f))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = LinearGradient(0f, 0f, size.toFloat(), size.toFloat(), h1, h2, Shader.TileMode.CLAMP)
        c.drawRect(0f, 0f, size.toFloat(), size.toFloat(), paint)
        paint.shader = null
        paint.color = Color.argb(70, 255, 255, 255)
        // A translucent disc in the upper right; at 160 px its center is (112, 48) with radius
        // 22.4.
        c.drawCircle(size * 0.7f, size * 0.3f, size * 0.14f, paint)
        paint.color = Color.argb(90, 0, 0, 0)
        val path = Path()
        // A dark ridge outline runs across the lower part and is closed along the bottom edge.
        path.moveTo(0f, size.toFloat())
        path.lineTo(size * 0.4f, size * 0.55f)
        path.lineTo(size * 0.65f, size * 0.8f)
        path.lineTo(size * 0.85f, size * 0.62f)
        path.lineTo(size.toFloat(), size * 0.8f)
        path.lineTo(size.toFloat(), size.toFloat())
        path.close()
        c.drawPath(path, paint)
        paint.color = Color.WHITE
        paint.textSize = size * 0.2f
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.DEFAULT_BOLD
        // The year is centered horizontally with its baseline at 58% of the height.
        c.drawText("${p.year}", size / 2f, size * 0.58f, paint)
        return out
    }

    /** Square images as ImageBitmap, cached. */
    private val squareImg = object : LruCache<Long, ImageBitmap>(16 * 1024 * 1024) {
        override fun sizeOf(key: Long, value: ImageBitmap): Int =
            value.asAndroidBitmap().let { it.width * it.height * 4 }
    }

    /** Square image from the cached square thumb (procedural for demos); null until decoded. */
    fun squareImage(p: Photo): ImageBitmap? {
        squareImg[p.id]?.let { return it }
        // Demos are drawn fresh at PX; a real photo with no square yet gives null, and once
        // converted the image stays here even if square later evicts it.
        val bmp = if (p.isDemo) demoSquare(p) else square[p.id] ?: return null
        val ib = bmp.asImageBitmap()
        squareImg.put(p.id, ib)
        return ib
    }

    private fun loadSquare(p: Photo, size: Int = PX): Bitmap? {
        // API 29+: ask the platform for a thumbnail.
        val viaApi = if (Build.VERSION.SDK_INT >= 29) {
            try {
                // Asks for twice the target size so that cropping and downscaling keep detail; any
                // exception drops to the sampled decode.
                ctx.contentResolver.loadThumbnail(p.uri, Size(size * 2, size * 2), null)
            } catch (_: Throwable) { null }
        } else null
        // Null only if both the platform thumbnail and the sampled decode fail.
        val raw = viaApi ?: decodeSampled(p, size) ?: return null
        val s = min(raw.width, raw.height)
        val x = (raw.width - s) / 2
        // For 1200x800, s = 800, x = 200 and y = 0, which trims equal strips from the left and
        // right.
        val y = (raw.height - s) / 2
        // Center-crop to square.
        val cropped = Bitmap.createBitmap(raw, x, y, s, s)
        return Bitmap.createScaledBitmap(cropped, size, size, true)
    }

    private fun decodeSampled(p: Photo, size: Int = PX): Bitmap? {
        val cr: ContentResolver = ctx.contentResolver
        // bounds-only decode first
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // A bounds-only decode reads the dimensions into opts without allocating pixels.
        cr.openInputStream(p.uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        var sample = 1
        // Keeps doubling while both halved sides stay at or above size; for 4000x3000 at 160 it
        // stops at 16, which decodes about 250x187.
        while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) sample *= 2
        val opts2 = BitmapFactory.Options().apply { inSampleSize = sample }
        // Opens a second stream because the bounds pass consumed the first.
        return cr.openInputStream(p.uri)?.use { BitmapFactory.decodeStream(it, null, opts2) }
    }

    private fun makeCircle(square: Bitmap, size: Int = PX): Bitmap {
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val c = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val r = size / 2f
        // White ring behind the photo.
        paint.color = 0xFFFFFFFF.toInt()
        c.drawCircle(r, r, r, paint)
        // The shader is neither scaled nor offset, so the source must already be size by size, and
        // both loadSquare and demoSquare produce that.
        val shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader
        // Inset the sampled bitmap so the ring stays visible.
        val inner = r - size * 0.045f
        // The inset is 4.5% of size; at 160 the radius is 80 - 7.2 = 72.8, which leaves a 7.2 px
        // white ring.
        c.drawCircle(r, r, inner, paint)
        return out
    }
}
