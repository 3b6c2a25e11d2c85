package ru.cymeno.phototime

import android.net.Uri
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sqrt
import kotlin.random.Random

object Demo {

    // weight — сколько раз город попадает в выборку.
    data class City(
        val name: String,
        val lat: Double,
        val lon: Double,
        val spreadKm: Double,
        val weight: Int
    )

    private val cities = listOf(
        City("Йошкар-Ола", 56.6344, 47.8999, spreadKm = 6.0, weight = 5),
        City("Москва", 55.7558, 37.6173, spreadKm = 14.0, weight = 5),
        City("Казань", 55.7963, 49.1088, spreadKm = 8.0, weight = 3),
        City("Санкт-Петербург", 59.9386, 30.3141, spreadKm = 10.0, weight = 3),
        City("Сочи", 43.5855, 39.7231, spreadKm = 10.0, weight = 2),
        City("Стамбул", 41.0082, 28.9784, spreadKm = 9.0, weight = 2),
        City("Рим", 41.9028, 12.4964, spreadKm = 5.0, weight = 1),
        City("Париж", 48.8566, 2.3522, spreadKm = 6.0, weight = 1),
        City("Тбилиси", 41.7151, 44.8271, spreadKm = 5.0, weight = 1),
        City("Дубай", 25.2048, 55.2708, spreadKm = 12.0, weight = 1),
        City("Бангкок", 13.7563, 100.5018, spreadKm = 10.0, weight = 1),
        City("Барселона", 41.3874, 2.1686, spreadKm = 5.0, weight = 1)
    )

    /** Детерминированный генератор гаусса для синтетических координат. */
    private fun gauss(random: Random): Double {
        while (true) {
            val x = random.nextDouble() * 2 - 1
            val y = random.nextDouble() * 2 - 1
            val s = x * x + y * y
            // Points outside the unit circle are rejected, and s = 0 is rejected because ln(0)
            // would divide by zero.
            if (s < 1 && s != 0.0) {
                return x * sqrt(-2 * ln(s) / s)
            }
        }
    }

    /**
     * Синтетические фото, рассыпанные вокруг городов из [cities] с датами в 2014–2025 годах.
     * Генератор засеян константой, поэтому набор всегда один и тот же.
     */
    fun generate(count: Int = 2000): List<PhotoEntity> {
        // The fixed seed makes the whole set depend on the exact order of random calls. Adding,
        // removing or reordering any call changes every photo after it.
        val random = Random(42)
        // bias for clusters: repeating 'weight' times
        val pool = cities.flatMap { c -> List(c.weight) { c } }
        // A negative count throws here. A count of zero returns an empty list.
        val result = ArrayList<PhotoEntity>(count)
        val zone = TimeZone.getDefault()

        for (i in 1..count) {
            val city = pool[random.nextInt(pool.size)]
            // The sigma is half of spreadKm, and one degree of latitude is about 111 km. For
            // Москва, 7 km gives about 0.063°.
            val lat = city.lat + gauss(random) * (city.spreadKm * 0.5) / 111.0
            val cosLat = cos(city.lat * PI / 180.0)
            // A degree of longitude shrinks by cos(lat). At 55.76° that is about 62.5 km.
            val lng = city.lon + gauss(random) * (city.spreadKm * 0.5) / (111.0 * cosLat)

            // Small cities (weight < 3) skip some years, chosen deterministically from the city name
            val years = (2014..2025).filter { y ->
                !((city.name.hashCode() + y * 31) and 3 == 0 && city.weight < 3)
            }
            // Since 31 is odd, (y*31) and 3 cycles through all four residues. Small cities lose
            // exactly 3 of 12 years, so the list is never empty.
            val year = years[random.nextInt(years.size)]
            val month = random.nextInt(12)
            // Days 1–28 exist in every month, including February.
            val day = random.nextInt(28) + 1
            // shoot only in the day (8:00–21:00), so that the scheme shows a "day sky" rather than stars
            val hour = random.nextInt(8, 22)
            val minute = random.nextInt(60)
            val second = random.nextInt(60)
            val calendar = Calendar.getInstance(zone)
            calendar.set(year, month, day, hour, minute, second)
            calendar.set(Calendar.MILLISECOND, 0)
            val time = calendar.timeInMillis
            // 40% portrait (3:4), 60% landscape (4:3)
            val portrait = random.nextFloat() < PORTRAIT_SHARE
            val width = if (portrait) 3000 else 4000
            val height = if (portrait) 4000 else 3000

            result.add(
                PhotoEntity(
                    uri = "demo://$i?city=${Uri.encode(city.name)}",
                    lat = lat,
                    lon = lng,
                    takenAt = time,
                    width = width,
                    height = height,
                    id = -i.toLong() // negative ids mark demo photos and do not intersect with real MediaStore ids
                )
            )
        }
        return result
    }

    private const val PORTRAIT_SHARE = 0.4f
}
