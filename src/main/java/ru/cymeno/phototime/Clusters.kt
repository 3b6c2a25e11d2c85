package ru.cymeno.phototime

import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt

object Clusters {
    /**
     * Turns a normalized Mercator y in 0..1 into latitude: 0.5 gives 0°, 0 gives about 85.05°.
     */
    fun mercLat(y: Double): Double = Math.atan(Math.sinh(Math.PI * (1 - 2 * y))) * 180 / Math.PI

    // сетка по градусам долготы/широты с шагом t
    private fun cellX(t: Double, p: Photo) = Math.floor(p.e.lon / t).toLong()
    private fun cellY(t: Double, p: Photo) = Math.floor(p.e.lat / t).toLong()
    /**
     * y is masked so a negative row such as -1 fills only the low 32 bits and leaves x intact.
     */
    private fun cellKey(x: Long, y: Long) = (x shl 32) xor (y and 0xffffffff)

    // главный кластер при данном тайле: 3x3 клеток вокруг клетки с самым плотным окружением
    private fun mainAt(sel: List<Photo>, t: Double): List<Photo> {
        val cells = HashMap<Long, Int>()
        for (p in sel) cells.merge(cellKey(cellX(t, p), cellY(t, p)), 1) { a, b -> a + b }
        var bx = 0L
        var by = 0L
        // Starting at -1 lets the first photo win; on a tie the earlier photo is kept.
        var best = -1
        for (p in sel) {
            val cx = cellX(t, p)
            val cy = cellY(t, p)
            var c = 0
            for (dx in -1..1) for (dy in -1..1) c += cells[cellKey(cx + dx, cy + dy)] ?: 0
            if (c > best) { best = c; bx = cx; by = cy }
        }
        // Empty input gives an empty result.
        return sel.filter { Math.abs(cellX(t, it) - bx) <= 1 && Math.abs(cellY(t, it) - by) <= 1 }
    }

    // главный кластер: перебор тайла {0.25, 2, 8}°, берём первый,
    // где собралось >= 2; если так и не набрали — 30°.
    fun main(sel: List<Photo>): List<Photo> {
        // Two photos or fewer are returned as the cluster unchanged.
        if (sel.size <= 2) return sel
        for (tg in doubleArrayOf(0.25, 2.0, 8.0)) {
            val r = mainAt(sel, tg)
            if (r.size >= 2) return r
        }
        return mainAt(sel, 30.0)
    }

    /** квантиль q отсортированного списка */
    private fun quantile(sorted: List<Double>, q: Double): Double = sorted[(q * (sorted.size - 1)).roundToInt()]
    // охват вокруг героя = ядро 4..96% (от 10 фото), минимум floor; результат: [север, восток, юг, запад]
    fun viewBounds(hero: Photo, sel: List<Photo>, floor: Double = 0.06): DoubleArray {
        val lats = sel.map { it.e.lat }.sorted()
        val lons = sel.map { it.e.lon }.sorted()
        val minLat = if (sel.size >= 10) quantile(lats, 0.04) else lats.first()
        val maxLat = if (sel.size >= 10) quantile(lats, 0.96) else lats.last()
        val minLon = if (sel.size >= 10) quantile(lons, 0.04) else lons.first()
        val maxLon = if (sel.size >= 10) quantile(lons, 0.96) else lons.last()
        var latSpan = max(max(hero.e.lat - minLat, maxLat - hero.e.lat), floor)
        // The spans are capped and latitude is clamped to ±85; longitudes are not wrapped past
        // ±180.
        if (latSpan > 80) latSpan = 80.0
        var lonSpan = max(max(hero.e.lon - minLon, maxLon - hero.e.lon), floor)
        if (lonSpan > 179) lonSpan = 179.0
        return doubleArrayOf(
            (hero.e.lat + latSpan).coerceAtMost(85.0), hero.e.lon + lonSpan,
            (hero.e.lat - latSpan).coerceAtLeast(-85.0), hero.e.lon - lonSpan,
        )
    }

    fun medoid(sel: List<Photo>): Photo {
        // считаем через сэмпл не длиннее 400 и возвращаем точку из сэмпла:
        // больше всего соседей в радиусе 1/12 разброса, при равенстве — ближе к центроиду
        require(sel.isNotEmpty())
        // Keeps every (size/400+1)th photo: 1000 photos give a stride of 3 and 334 kept.
        val s = if (sel.size <= 400) sel else sel.filterIndexed { i, _ -> i % (sel.size / 400 + 1) == 0 }
        val n = s.size.toDouble()
        val cx = s.sumOf { it.mx } / n
        val cy = s.sumOf { it.my } / n
        val spread = max(s.maxOf { it.mx } - s.minOf { it.mx }, s.maxOf { it.my } - s.minOf { it.my })
        // The floor keeps R positive when all points coincide, so each point still counts itself.
        val R = max(spread / 12.0, 1e-7)
        val R2 = R * R
        var best = s[0]
        var bestC = -1
        var bestD = Double.MAX_VALUE
        for (a in s) {
            var c = 0
            for (b in s) {
                val dx = a.mx - b.mx
                val dy = a.my - b.my
                if (dx * dx + dy * dy <= R2) c++
            }
            val d = (a.mx - cx).pow(2) + (a.my - cy).pow(2)
            if (c > bestC || (c == bestC && d < bestD)) {
                bestC = c
                bestD = d
                best = a
            }
        }
        return best
    }
    // зум для года: заданный или 9, в пределах 5..11
    fun yearZoom(span: Double?): Double = (span ?: 9.0).coerceIn(5.0, 11.0)
}
