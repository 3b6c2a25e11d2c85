/*
 * Turns coordinates into a short place name using the platform Geocoder, with a cache per grid
 * cell, a minimum spacing between geocoder calls and a cutoff after repeated failures. place()
 * checks availability, the failure count and the cache, then waits out the spacing. It then asks
 * for up to five addresses on the IO dispatcher with a 4-second timeout, reduces them with
 * pickPlace and stores the result, where an empty string records that nothing was found. cached()
 * reads the same cache without calling the geocoder. The failure counter and lastCallAt are shared
 * by every caller of one instance.
 */
package ru.cymeno.phototime

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.math.roundToInt

/**
 * Обратное геокодирование через системный [Geocoder].
 * Результат кэшируется по сетке 0.02° (lat/lon округлены до 0.02°).
 * Вызовы геокодера идут не чаще одного раза в 350 мс; после более чем
 * пяти ошибок подряд запросы больше не выполняются.
 */
class Geo(
    ctx: Context,
    /** Язык подписей — системной конфигурации по умолчанию. */
    private val locale: Locale = ctx.resources.configuration.locales[0],
) {

    data class Place(
        val locality: String?,
        val subAdmin: String?,
        val admin: String?,
        val country: String?,
    )

    /**
     * An exception from isPresent counts as no geocoder; geocoder is then null and place always
     * returns null.
     */
    private val available = runCatching { Geocoder.isPresent() }.getOrDefault(false)

    private val geocoder: Geocoder? = if (available) Geocoder(ctx, locale) else null

    /** Пустая строка в кэше = «мест не найдено». */
    private val cache = ConcurrentHashMap<Long, String>()

    /** Ошибки геокодера подряд; сбрасывается при любом полученном ответе. */
    @Volatile
    var failures = 0

    @Volatile
    private var lastCallAt = 0L

    /**
     * Packs the rounded latitude index into the high 32 bits and the longitude index into the low
     * 32. For example, 55.751/0.02 rounds to 2788 and 37.617/0.02 rounds to 1881. Masking keeps a
     * negative longitude index from setting the high bits.
     */
    private fun key(lat: Double, lon: Double, grid: Double) =
        (lat / grid).roundToInt().toLong() shl 32 xor
            ((lon / grid).roundToInt().toLong() and 0xFFFFFFFFL)

    fun cached(lat: Double, lon: Double): String? = cache[key(lat, lon, 0.02)]

    /** Последовательность выбора: locality/subAdmin/admin в письменности языка locale,
     *  затем locality → admin → subAdmin по кандидатам, страна — как fallback. */
    internal fun pickPlace(cands: List<Place>): String? {
        // Null and blank names both count as missing.
        fun ok(s: String?) = s?.takeIf { it.isNotBlank() }

        // Candidates are scanned in order, each checking locality, subAdmin and admin, until a
        // name passes scriptMatches for the locale's language.
        val local = cands.flatMap { listOf(it.locality, it.subAdmin, it.admin) }
            .mapNotNull(::ok)
            .firstOrNull { scriptMatches(it, locale.language) }
        // The chain ends in orEmpty, so an empty list or no usable name yields an empty string
        // rather than null.
        return local ?: cands.firstNotNullOfOrNull { ok(it.locality) }
            ?: cands.firstNotNullOfOrNull { ok(it.admin) }
            ?: cands.firstNotNullOfOrNull { ok(it.subAdmin) }
            ?: (cands.mapNotNull { ok(it.country) }
                .firstOrNull { scriptMatches(it, locale.language) }
                ?: cands.firstNotNullOfOrNull { ok(it.country) })
                .orEmpty()
    }

    /** Имя места для координат или null, если место не найдено или геокодер недоступен. */
    suspend fun place(lat: Double, lon: Double): String? {
        val g = geocoder ?: return null
        if (failures > 5) return null
        val key = key(lat, lon, 0.02)
        // A cached empty string answers null without calling the geocoder.
        cache[key]?.let { return it.ifEmpty { null } }

        val now = System.currentTimeMillis()
        // If the last call was 100 ms ago, this waits 250 ms; lastCallAt is set before the
        // request, so the spacing counts from call start.
        val wait = 350 - (now - lastCallAt)
        if (wait > 0L) delay(wait)
        lastCallAt = System.currentTimeMillis()

        // null — таймаут или ошибка геокодера.
        val list: List<Address>? = withContext(Dispatchers.IO) {
            // A timeout yields null here; it is neither counted as a failure nor cached.
            withTimeoutOrNull(4_000L) {
                try {
                    if (Build.VERSION.SDK_INT < 33) {
                        @Suppress("DEPRECATION")
                        g.getFromLocation(lat, lon, 5)?.toList()
                    } else {
                        suspendCancellableCoroutine<List<Address>?> { cont ->
                            g.getFromLocation(lat, lon, 5, object : Geocoder.GeocodeListener {
                                override fun onGeocode(addresses: MutableList<Address>) {
                                    // The isActive check ignores callbacks arriving after the
                                    // timeout cancelled the coroutine.
                                    if (cont.isActive) cont.resume(addresses.toList())
                                }

                                override fun onError(errorMessage: String?) {
                                    failures++
                                    if (cont.isActive) cont.resume(null)
                                }
                            })
                        }
                    }
                } catch (e: CancellationException) {
                    // Rethrown so a timeout or cancellation is not counted as a geocoder failure.
                    throw e
                } catch (_: Exception) {
                    failures++
                    null
                }
            }
        }
        val name = list?.takeIf { it.isNotEmpty() }?.let { addresses ->
            pickPlace(addresses.map { a ->
                Place(a.locality, a.subAdminArea, a.adminArea, a.countryName)
            })
        } ?: ""
        // Only a real response resets failures and is cached, so cells that timed out or errored
        // are queried again next time.
        if (list != null) {
            failures = 0
            cache[key] = name
        }
        return name.ifEmpty { null }
    }
}
