/*
 * Checks how Geo picks a place name and caches lookups, with Robolectric's ShadowGeocoder
 * answering, and where fitRect puts a photo's rectangle on a screen. Each test builds its own Geo
 * for a locale. It reaches the private geocoder field by reflection to set what the shadow answers
 * or fails with. place() suspends for a lookup, cached() reads what is stored without asking, and
 * failures is the streak the tests read back.
 */
package ru.cymeno.phototime

import android.location.Geocoder
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowGeocoder
import java.util.Locale

/** The viewer's rules: how Geo names a place (Robolectric's geocoder answering) and fitRect. */
@RunWith(RobolectricTestRunner::class)
class ViewerRulesTest {
    /**
     * Only the language is set, and that alone decides which script pickPlace prefers in the cases
     * below.
     */
    private fun geo(lang: String = "en") = Geo(RuntimeEnvironment.getApplication(), Locale(lang))

    /**
     * Reflection ties the tests to a private field that must stay named geocoder and hold an
     * android.location.Geocoder, or the lookup or the cast throws.
     */
    private fun Geo.geocoder(): ShadowGeocoder =
        shadowOf(Geo::class.java.getDeclaredField("geocoder").apply { isAccessible = true }.get(this) as Geocoder)

    @Test
    fun pickPlaceTakesTheLocalesScriptFirstThenLocalityAdminSubAdminAndTheCountryLast() {
        // The arguments run locality, subAdmin, admin, country, as the Sub and Admin cases below
        // show. For ru only the admin field is Cyrillic, so it wins over the Latin locality.
        val moscow = Geo.Place("Moscow", "Moscow Oblast", "Москва", "Russia")
        assertEquals("Москва", geo("ru").pickPlace(listOf(moscow)))
        assertEquals("Moscow", geo("en").pickPlace(listOf(moscow)))
        // Nothing in the locale's script (Japanese): locality of any candidate, then admin, then subAdmin.
        val ja = geo("ja")
        assertEquals("Khimki", ja.pickPlace(listOf(Geo.Place(null, "Sub", "Admin", "Russia"), Geo.Place("Khimki", null, null, null))))
        // A blank locality counts as missing, so the second candidate's admin is taken.
        assertEquals("Admin", ja.pickPlace(listOf(Geo.Place(" ", "Sub", null, null), Geo.Place(null, null, "Admin", null))))
        assertEquals("Sub", ja.pickPlace(listOf(Geo.Place(null, "Sub", null, "Russia"))))
        // The country last, in the locale's script when one is.
        assertEquals("Россия", geo("ru").pickPlace(listOf(Geo.Place(null, null, null, "Russia"), Geo.Place(null, null, null, "Россия"))))
        assertEquals("Russia", ja.pickPlace(listOf(Geo.Place(null, null, null, "Russia"))))
        // If every field is null or empty, the result is the empty string, not null.
        assertEquals("", ja.pickPlace(listOf(Geo.Place(null, "", null, null))))
    }

    @Test
    fun answersAreKeptPerCellOfTwoHundredthsOfADegree() = runBlocking {
        val geo = geo()
        geo.geocoder().setFromLocation(listOf(address("Moscow")))
        assertEquals("Moscow", geo.place(55.751, 37.619))
        geo.geocoder().setFromLocation(listOf(address("Khimki")))
        // 55.759 and 37.621 round to the same cell (2788, 1881): no new lookup.
        assertEquals("Moscow", geo.place(55.759, 37.621))
        // 55.769 × 50 = 2788.45 and 37.629 × 50 = 1881.45 still round into cell (2788, 1881), so
        // the Moscow answer is there. 55.771 × 50 = 2788.55 rounds to 2789, a cell not asked yet.
        assertEquals("Moscow", geo.cached(55.769, 37.629))
        assertNull(geo.cached(55.771, 37.62))
        assertEquals("Khimki", geo.place(55.771, 37.62))
        // An empty answer is kept too: no place, and no new lookup.
        geo.geocoder().setFromLocation(emptyList())
        assertNull(geo.place(10.0, 10.0))
        geo.geocoder().setFromLocation(listOf(address("Moscow")))
        assertNull(geo.place(10.0, 10.0))
        // cached tells a kept empty answer ("") apart from an unasked cell (null), while place
        // gives null for both.
        assertEquals("", geo.cached(10.0, 10.0))
    }

    @Test
    fun lookupsStopAfterMoreThanFiveFailuresInARow() = runBlocking {
        val geo = geo()
        geo.geocoder().setErrorMessage("offline")
        // Each point lies in its own cell, so no call is served from the cache.
        repeat(5) { assertNull(geo.place(10.0 + it, 10.0)) }
        geo.geocoder().setErrorMessage(null)
        geo.geocoder().setFromLocation(listOf(address("Moscow")))
        // Five failures still ask; an answer ends the streak.
        assertEquals("Moscow", geo.place(20.0, 10.0))
        assertEquals(0, geo.failures)
        geo.geocoder().setErrorMessage("offline")
        // Six failures in a row pass the limit. The lookup at 40.0 then returns null without
        // asking, though the geocoder works again, and stores nothing.
        repeat(6) { assertNull(geo.place(30.0 + it, 10.0)) }
        geo.geocoder().setErrorMessage(null)
        assertNull(geo.place(40.0, 10.0))
        assertNull(geo.cached(40.0, 10.0))
    }

    @Test
    fun aTimeoutLeavesNoCacheEntryAndCountsNoFailure() = runBlocking {
        val geo = geo()
        val moscow = address("Moscow")
        // A geocoder that answers only after Geo's four seconds.
        geo.geocoder().setFromLocation(late(4_500, moscow))
        assertNull(geo.place(55.75, 37.62))
        assertNull(geo.cached(55.75, 37.62))
        // A timeout is no failure of the geocoder.
        assertEquals(0, geo.failures)
        geo.geocoder().setFromLocation(listOf(moscow))
        assertEquals("Moscow", geo.place(55.75, 37.62))
    }

    @Test
    fun fitRectCentresTheLargestRectOfThePhotosShape() {
        fun photo(w: Int, h: Int) = Photo(PhotoEntity(1, "content://media/1", 0.0, 0.0, 0, w, h))
        // 4000×3000 in 1080×2340 is bound by width: the height is 1080 × 3/4 = 810, and the top is
        // (2340 − 810) / 2 = 765.
        assertRect(Rect(0f, 765f, 1080f, 1575f), fitRect(photo(4000, 3000), 1080f, 2340f))
        // Turned sideways it is bound by height: the width is 1080 × 4/3 = 1440, and the left is
        // (2340 − 1440) / 2 = 450.
        assertRect(Rect(450f, 0f, 1890f, 1080f), fitRect(photo(4000, 3000), 2340f, 1080f))
        assertRect(Rect(0f, 0f, 1000f, 1000f), fitRect(photo(3000, 3000), 1000f, 1000f))
        // No size known: 4:3.
        assertRect(Rect(0f, 765f, 1080f, 1575f), fitRect(photo(0, 0), 1080f, 2340f))
    }

    /**
     * Each edge is compared within 0.01 px, because exact float equality would fail on rounding.
     */
    private fun assertRect(expected: Rect, actual: Rect) {
        assertEquals(expected.left, actual.left, 0.01f)
        assertEquals(expected.top, actual.top, 0.01f)
        assertEquals(expected.right, actual.right, 0.01f)
        assertEquals(expected.bottom, actual.bottom, 0.01f)
    }
}
