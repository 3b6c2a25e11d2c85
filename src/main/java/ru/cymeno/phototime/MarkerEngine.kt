package ru.cymeno.phototime

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Слой маркеров.
 *
 * Алгоритм [compute] (раз в кадр):
 *  1) отсев за экраном по sx/sy;
 *  2) дедуп по сетке: ячейка ≈ 24px на текущем масштабе, в ячейке остаётся одно фото;
 *  3) ближайший к точке фокуса маркер становится героем и расталкивает соседей;
 *  4) экспоненциальное сглаживание смещения и размера по кадрам.
 */
class MarkerEngine(private val density: Float) {

    companion object {
        const val HERO_MAX = 2.6f      // герой — самый крупный маркер
        const val NEIGHBOR_MAX = 1.5f  // все остальные — не крупнее этого

        /** Whether an animation was not seen in the engine's current frame. */
        fun isStale(engine: MarkerEngine, entry: Map.Entry<*, *>): Boolean = (entry.value as Anim).gen != engine.gen
    }

    class Item(val p: Photo, val sx: Float, val sy: Float, val d: Float) {
        var r = 0f; var x = sx; var y = sy
    }
    class Anim(var dx: Float, var dy: Float, var s: Float, var gen: Int)

    val baseR = 17f * density   // базовый радиус (dp→px)
    private val cellPx = 24f * density  // ячейка сетки дедупа

    private val anims = HashMap<Long, Anim>()
    private val grid = HashSet<Long>()

    private var gen = 0
    private var lastNanos = 0L

    var items: ArrayList<Item> = ArrayList()
        private set
    var focus: Item? = null
        private set
    var animating = false
        private set

    /** Пересчёт маркеров для кадра. */
    fun compute(photos: List<Photo>, cam: Cam, w: Float, h: Float, fx: Float, fy: Float, nanos: Long) {
        // dt для независимого от частоты кадров сглаживания. Большая пауза (больше 100 мс)
        // или первый кадр → считаем один кадр длительностью 1/60 с.
        val dt = if (lastNanos == 0L || nanos - lastNanos > 100_000_000L) 1f / 60f
                 else (nanos - lastNanos) / 1_000_000_000f
        lastNanos = nanos
        gen++

        val scene = cam.k
        // Cell side in mercator units, cellPx/scene rounded to a power of two. Example: density 1
        // and scene 24576 give cell 2^-10, which is 24 px on screen. The cell changes only when
        // the exponent steps, so small zooms keep the same survivors. The clamp keeps cell between
        // 2^-40 and 1.
        val cell = 2.0.pow(-round(ln(scene / cellPx) / ln(2.0)).toInt().coerceIn(0, 40))
        // Three base radii of slack, so markers at the edge are kept while partly visible.
        val pad = baseR * 3

        // 1 + 2: отсев за экраном, дедуп по ячейке сетки.
        grid.clear()
        val arr = ArrayList<Item>(256)
        for (p in photos) {
            val mx = p.mx; val my = p.my
            val sx = (cam.cx + (mx - cam.mx) * scene).toFloat()
            if (sx < -pad || sx > w + pad) continue
            val sy = ((my - cam.my) * scene + cam.cy).toFloat()
            if (sy < -pad || sy > h + pad) continue
            val key = (floor(mx / cell).toLong() shl 31) xor floor(my / cell).toLong()
            // A repeated key means the cell is taken. The first photo in list order wins, so the
            // input order decides which photo shows.
            if (!grid.add(key)) continue
            arr.add(Item(p, sx, sy, hypot((sx - fx).toDouble(), (sy - fy).toDouble()).toFloat()))
            // Photos after the first 500 kept ones are not drawn this frame.
            if (arr.size >= 500) break
        }

        // 3: фокус и расталкивание.
        val fR = 130f * density
        var focusItem: Item? = null
        // Only a marker within fR can be the hero. On equal distance the earlier one stays.
        for (c in arr) if (c.d < fR && (focusItem == null || c.d < focusItem.d)) focusItem = c

        val shove = 0.72f        // насколько активно разъезжаются касающиеся маркеры
        val pairGap = 0.9f       // до какой дистанции (×Σ(r*s)) герой толкает соседей
        val influenceR = baseR * HERO_MAX * 2.2f + fR // зона влияния — лишь рядом с героем
        val ax = FloatArray(arr.size); val ay = FloatArray(arr.size)
        val ts = FloatArray(arr.size) { 1f }
        // Соседи (и их толкание) — только в окрестности героя, не больше 60.
        val near = ArrayList<Item>(32)
        val idx = HashMap<Item, Int>(arr.size * 2)
        for ((i, c) in arr.withIndex()) {
            idx[c] = i
            val t = (c.d / fR).coerceIn(0f, 1f)
            // Внутри радиуса фокуса маркер крупнее; за его пределом — обычный 1.
            val base = 1f + 0.5f * (1f - t) * (1f - t)
            var s = base
            // The hero scale runs from 2.6 at the focus point down to 1.9 at the fR edge.
            if (c == focusItem) s = max(s, HERO_MAX - t * 0.7f)
            ts[i] = s
            // Filled in arr order, not by distance, so the 60 cap can leave out closer markers.
            if (c.d < influenceR && near.size < 60) near.add(c)
        }
        val f = focusItem
        if (f != null) {
            val fi = idx[f]!!
            // Five relaxation passes. Each pass starts from the offsets left by the one before.
            repeat(5) {
                // Взаимно: касающиеся маркеры разъезжаются поровну.
                for (a in near.indices) {
                    val ai = idx[near[a]]!!
                    // Only markers scaled to 1.12 or more push. By the base formula that means t ≤
                    // about 0.51.
                    if (near[a] == f || ts[ai] < 1.12f) continue   // мелкие не расталкивают
                    for (b in a + 1 until near.size) {
                        val bi = idx[near[b]]!!
                        if (near[b] == f) continue   // с героем — отдельный проход ниже
                        var dx = (near[b].sx + ax[bi]) - (near[a].sx + ax[ai])
                        var dy = (near[b].sy + ay[bi]) - (near[a].sy + ay[ai])
                        var dd = sqrt(dx * dx + dy * dy)
                        // Keeps the division safe. Markers at the same spot take a direction fixed
                        // by index, so they separate along different, frame-stable angles.
                        if (dd < 0.01f) { dd = 0.01f }
                        // With 0.72 of the summed radii, some overlap is left unpushed.
                        val minD = (baseR * ts[ai] + baseR * ts[bi]) * shove
                        if (dd < minD) {
                            val push = (minD - dd) * 0.5f
                            val nx = if (dd > 0.02f) dx / dd else cos(bi * 2.39f)
                            val ny = if (dd > 0.02f) dy / dd else sin(bi * 2.39f)
                            ax[bi] += nx * push; ay[bi] += ny * push
                            ax[ai] -= nx * push; ay[ai] -= ny * push
                        }
                    }
                }
                // Герой толкает соседей: сосед сдвигается на 85% перекрытия, герой — на 15%.
                for (b in near.indices) {
                    if (near[b] == f) continue
                    val bi = idx[near[b]]!!
                    // Read each time because ax[fi] moves as the hero gives way.
                    val cfx = f.sx + ax[fi]; val cfy = f.sy + ay[fi]
                    var dx = (near[b].sx + ax[bi]) - cfx
                    var dy = (near[b].sy + ay[bi]) - cfy
                    var dd = sqrt(dx * dx + dy * dy)
                    if (dd < 0.01f) { dd = 0.01f }
                    // Порог — сумма радиусов обоих с учётом масштаба.
                    val maxD = (baseR * ts[fi] + baseR * ts[bi]) * pairGap
                    if (dd < maxD) {
                        val gap = maxD - dd
                        val nx = if (dd > 0.02f) dx / dd else cos(bi * 2.39f)
                        val ny = if (dd > 0.02f) dy / dd else sin(bi * 2.39f)
                        ax[bi] += nx * gap * 0.85f; ay[bi] += ny * gap * 0.85f
                        ax[fi] -= nx * gap * 0.15f; ay[fi] -= ny * gap * 0.15f
                    }
                }
            }
        }

        // 4: экспоненциальное сглаживание по x/y/размеру.
        val k = 1f - exp(-dt * 14f)
        var busy = false
        for ((i, c) in arr.withIndex()) {
            // Markers at rest with no Anim skip smoothing. An existing Anim keeps easing back
            // toward 0 offset and scale 1.
            val target = ts[i] > 1.001f || abs(ax[i]) > 0.1f || abs(ay[i]) > 0.1f
            var an = anims[c.p.id]
            // A new Anim starts at rest, so the marker grows and slides out gradually.
            if (an == null && target) { an = Anim(0f, 0f, 1f, gen); anims[c.p.id] = an }
            if (an != null) {
                an.dx += (ax[i] - an.dx) * k; an.dy += (ay[i] - an.dy) * k; an.s += (ts[i] - an.s) * k
                an.gen = gen
                // busy tells the caller whether another frame is needed.
                if (abs(ax[i] - an.dx) > 0.4f || abs(ay[i] - an.dy) > 0.4f || abs(ts[i] - an.s) > 0.005f) busy = true
                c.x = c.sx + an.dx; c.y = c.sy + an.dy; c.r = baseR * an.s
            } else c.r = baseR
        }
        // Anims not seen this frame are dropped, for example off screen or lost in dedup. On
        // return they restart from rest.
        if (anims.size > 0) anims.entries.removeIf { isStale(this, it) }

        // Большие — поверх мелких.
        if (arr.size > 1) arr.sortBy { it.r }
        // items gets a fresh list each frame. A list read earlier is not changed afterwards.
        items = arr; focus = f; animating = busy
    }

    /**
     * Linear search over the current frame only, so it returns null for a culled or deduped photo.
     */
    fun find(id: Long): Item? = items.firstOrNull { it.p.id == id }

    /** Хит-тест в экранных координатах (большие сверху — с конца). */
    fun hit(px: Float, py: Float): Item? {
        for (i in items.indices.reversed()) {
            val c = items[i]
            // The tap target is 10% larger than the drawn radius.
            if (hypot((c.x - px).toDouble(), (c.y - py).toDouble()).toFloat() <= c.r * 1.1f) return c
        }
        return null
    }
}
