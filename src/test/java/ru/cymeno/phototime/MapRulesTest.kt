package ru.cymeno.phototime

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.pow

/** The rules under the map screen: the main cluster, its bounds and medoid, and the marker layer. */
class MapRulesTest {
    private var nextId = 1L
    private fun photo(lat: Double, lon: Double) = Photo(PhotoEntity(nextId++, "demo://x", lat, lon, 0L, 4, 3))

    @Test
    fun mainClusterTriesQuarterDegreeThenTwoThenEightThenThirtyDegreeTiles() {
        val few = listOf(photo(0.0, 0.0), photo(40.0, 40.0))
        assertSame(few, Clusters.main(few))
        // 0.25°: the three close photos beat the far one.
        val close = listOf(photo(10.0, 10.0), photo(10.1, 10.1), photo(10.2, 10.0))
        assertEquals(close, Clusters.main(close + photo(30.0, 30.0)))
        // 1° apart: alone in 0.25° tiles, together in a 2° tile.
        val pair = listOf(photo(0.1, 0.1), photo(0.1, 1.1))
        assertEquals(pair, Clusters.main(pair + photo(0.1, 50.0) + photo(0.1, 100.0)))
        // 5° apart: together only in an 8° tile.
        val wide = listOf(photo(1.0, 1.0), photo(1.0, 6.0))
        assertEquals(wide, Clusters.main(wide + photo(1.0, 100.0) + photo(1.0, 150.0)))
        // Nothing shared in 8° tiles: 30° tiles, around the densest neighbourhood.
        val far = listOf(photo(1.0, 1.0), photo(1.0, 40.0), photo(1.0, 80.0))
        assertEquals(far, Clusters.main(far + photo(1.0, 179.0)))
    }

    @Test
    fun viewBoundsSpanTheClusterAroundTheHeroWithAFloorAndCaps() {
        val hero = photo(10.0, 10.0)
        // Under ten photos: the extremes, but at least the 0.06° floor.
        assertArrayEquals(doubleArrayOf(10.5, 10.06, 9.5, 9.94), Clusters.viewBounds(hero, listOf(hero, photo(10.5, 10.0), photo(9.9, 10.0))), 1e-9)
        // From ten photos: the 4–96% core, so single outliers are left out.
        val core = (0 until 24).map { photo(10.0 + it * 0.01, 10.0 + it * 0.01) }
        val b = Clusters.viewBounds(hero, core + photo(60.0, 60.0) + photo(-40.0, -40.0))
        assertArrayEquals(doubleArrayOf(10.23, 10.23, 9.77, 9.77), b, 1e-9)
        // Spans are capped at 80° and 179°; latitudes stop at ±85.
        val capped = Clusters.viewBounds(photo(70.0, 0.0), listOf(photo(70.0, 0.0), photo(-70.0, 179.5)))
        assertArrayEquals(doubleArrayOf(85.0, 179.0, -10.0, -179.0), capped, 1e-9)
    }

    @Test
    fun medoidHasTheMostNeighboursAndOnATieIsNearestTheCentroid() {
        val crowd = (0 until 5).map { photo(50.0 + it * 0.001, 30.0) }
        val stray = listOf(photo(40.0, 20.0), photo(45.0, 40.0))
        assertTrue(Clusters.medoid(stray + crowd) in crowd)
        val line = listOf(photo(0.0, 0.0), photo(0.0, 2.0), photo(0.0, 1.0))
        assertSame(line[2], Clusters.medoid(line))
        assertEquals(9.0, Clusters.yearZoom(null), 0.0)
        assertEquals(5.0, Clusters.yearZoom(2.0), 0.0)
        assertEquals(11.0, Clusters.yearZoom(15.0), 0.0)
    }

    /** A 400×800 screen looking at (0, 0) at zoom 10; one Mercator unit is [k] pixels. */
    private val k = 512.0 * 2.0.pow(10)
    private fun cam() = Cam(0.5, 0.5, k, 200f, 400f, 10.0)
    private fun at(x: Float, y: Float) = photo(Clusters.mercLat(0.5 + (y - 400) / k), ((0.5 + (x - 200) / k) * 360 - 180))
    private var frameNo = 0L
    private fun MarkerEngine.frame(ps: List<Photo>, frames: Int = 1) = repeat(frames) { compute(ps, cam(), 400f, 800f, 200f, 400f, ++frameNo * 16_000_000L) }

    @Test
    fun markersAreCulledOffScreenAndDedupedPerCell() {
        val e = MarkerEngine(1f)
        val inside = at(100f, 100f)
        val edge = at(-40f, 300f)          // off screen but within three radii
        val gone = at(-60f, 300f)
        val twin = at(101f, 101f)          // same 24 px cell as inside
        e.frame(listOf(inside, twin, edge, gone))
        assertEquals(setOf(inside, edge), e.items.map { it.p }.toSet())
        assertNull(e.find(gone.id))
        assertNull(e.find(twin.id))
    }

    @Test
    fun theMarkerNearestTheFocusIsTheHeroAndHitsPreferTheLargest() {
        val e = MarkerEngine(1f)
        val hero = at(200f, 400f)
        val near = at(240f, 400f)
        val far = at(200f, 700f)
        e.frame(listOf(far, near, hero), 60)
        assertSame(hero, e.focus!!.p)
        val h = e.focus!!
        assertEquals(e.baseR * MarkerEngine.HERO_MAX, h.r, 0.5f)
        assertSame(h, e.items.last())
        // The hero pushes its neighbour aside.
        assertTrue(e.find(near.id)!!.x > 240f)
        assertSame(hero, e.hit(h.x + h.r, h.y)?.p)
        assertSame(far, e.hit(200f, 700f + e.baseR * 1.05f)?.p)
        assertNull(e.hit(200f, 700f + e.baseR * 1.2f))
        assertTrue(!e.animating)
        // Nothing within 130 px of the focus: no hero.
        e.frame(listOf(far))
        assertNull(e.focus)
    }
}
