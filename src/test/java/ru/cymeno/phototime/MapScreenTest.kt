/*
 * Drives MainActivity end to end over rows stored beforehand, checking the map screen's visible
 * jobs one test at a time. The launch helper grants permissions, replaces the tables' contents,
 * marks indexing done and opens the activity, then waits for the zoom slider, which shows that the
 * stored rows have loaded. Assertions compare text built the same way the app builds it (plural
 * counts, string resources) and read the MapLibre camera and style through Samples.map. Camera
 * checks recompute the expected target with Clusters, so they hold as long as the screen and those
 * rules agree.
 */
package ru.cymeno.phototime

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** The map screen's jobs, each through MainActivity with the demo photos stored. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class MapScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same generated rows as launch stores by default, wrapped as Photo so that year and
     * Clusters can be applied to them.
     */
    private val demo = Demo.generate().map(::Photo)

    @After
    fun closeDb() = Samples.closeDb()

    @Test
    fun showsTheCountTimelineSliderAndStyleAndFliesToTheMainCluster() = launch { s ->
        rule.onNodeWithText(count(2000)).assertIsDisplayed()
        for (y in listOf("2014", "2019", "2025")) rule.onNodeWithText(y).assertIsDisplayed()
        rule.onNode(slider).assertIsDisplayed()
        val map = map(s)
        // The camera must target the medoid of the main cluster to within 1e-9 degrees.
        assertOn(map, Clusters.medoid(Clusters.main(demo)))
        // The year slider runs from 2014 to 2025, and the fly-to zoom stays between 5 and 11.
        assertTrue(map.cameraPosition.zoom in 5.0..11.0)
        assertEquals("https://tiles.openfreemap.org/styles/liberty", map.style!!.uri)
    }

    @Test
    fun darkThemeLoadsTheDarkStyleWithLocalizedLabels() {
        // The theme is stored before launch, so the first style loaded is the dark one.
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("theme", "Dark").commit()
        launch { s ->
            val style = map(s).style!!
            assertEquals("https://tiles.openfreemap.org/styles/dark", style.uri)
            // One layer has a text field and one has none, so localizeLabels is seen rewriting
            // only the first.
            val labels = SymbolLayer("place", "openmaptiles").apply { setProperties(PropertyFactory.textField(Expression.get("name"))) }
            val icons = SymbolLayer("poi", "openmaptiles")
            style.addLayer(labels)
            style.addLayer(icons)
            localizeLabels(style)
            // The expected label prefers the English name field and falls back to the plain name.
            assertEquals("""["coalesce", ["get", "name:en"], ["get", "name"]]""", labels.textField.expression.toString())
            assertTrue(icons.textField.isNull)
        }
    }

    @Test
    fun tappingAYearShowsItsPhotosAndTheMarkersOpenTheViewer() = launch { s ->
        rule.onNodeWithText("2019").performClick()
        rule.waitForIdle()
        val year = demo.filter { it.year == 2019 }
        rule.onNodeWithText(count(year.size)).assertIsDisplayed()
        // The camera re-flies to the medoid of the main cluster of 2019 photos alone.
        assertOn(map(s), Clusters.medoid(Clusters.main(year)))
        // The hero sits where the camera looks: the middle of the screen.
        rule.onRoot().performTouchInput { click(center) }
        rule.waitForIdle()
        // Viewer pages carry a " · Demo" caption; all of them starting with "2019 " shows the
        // viewer pages through the selected year only.
        val pages = rule.onAllNodesWithText(" · Demo", substring = true).fetchSemanticsNodes()
        assertTrue(pages.isNotEmpty() && pages.all { it.config[SemanticsProperties.Text].first().startsWith("2019 ") })
        s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        // Back closes the viewer and leaves the year filter on.
        rule.onAllNodesWithText(" · Demo", substring = true).assertCountEquals(0)
        rule.onNodeWithText(text(R.string.show_all)).performClick()
        rule.onNodeWithText(count(2000)).assertIsDisplayed()
    }

    @Test
    fun draggingAlongTheTimelineSelectsTheYearUnderTheFinger() = launch { s ->
        val from = rule.onNodeWithText("2014").fetchSemanticsNode().boundsInRoot.center
        val to = rule.onNodeWithText("2025").fetchSemanticsNode().boundsInRoot.center
        // The swipe ends on 2025 after 400 ms, and the year under the finger at release is the one
        // selected.
        rule.onRoot().performTouchInput { swipe(from, to, 400) }
        rule.waitForIdle()
        val year = demo.filter { it.year == 2025 }
        rule.onNodeWithText(count(year.size)).assertIsDisplayed()
        assertOn(map(s), Clusters.medoid(Clusters.main(year)))
    }

    @Test
    fun ratedOnlyFilterEmptyStateAndReset() {
        val rated = demo.first()
        // One photo is rated 4, so the rated filter leaves a count of 1.
        launch(ratings = listOf(RatingEntity(rated.id, 4))) {
            rule.onNodeWithContentDescription(text(R.string.rated_label)).performClick()
            rule.waitForIdle()
            rule.onNodeWithText(count(1)).assertIsDisplayed()
            // A year other than the rated photo's year leaves both filters with nothing in common,
            // which brings up the empty state.
            rule.onNodeWithText(((2014..2025) - rated.year).first().toString()).performClick()
            rule.waitForIdle()
            rule.onNodeWithText(text(R.string.empty_filter)).assertIsDisplayed()
            // The reset clears the rated filter and the year filter, which brings back all 2000
            // photos.
            rule.onNodeWithText(text(R.string.reset_filters)).performClick()
            rule.waitForIdle()
            rule.onNodeWithText(count(2000)).assertIsDisplayed()
            rule.onAllNodesWithText(text(R.string.empty_filter)).assertCountEquals(0)
        }
    }

    @Test
    fun theZoomSliderTakesTapsAndDrags() = launch { s ->
        val slider = rule.onNode(slider)
        // The slider runs from 2 to 18 with the top at 18, so a tap at the top gives zoom 18.
        slider.performTouchInput { click(topCenter) }
        rule.waitForIdle()
        assertEquals(18.0, map(s).cameraPosition.zoom, 1e-6)
        // A drag to 75% of the height gives 18 − 0.75 × 16 = 6.
        slider.performTouchInput { swipe(topCenter, Offset(centerX, height * 0.75f), 300) }
        rule.waitForIdle()
        assertEquals(6.0, map(s).cameraPosition.zoom, 0.2)
        // The slider's semantics value follows the camera zoom.
        assertEquals(6f, slider.fetchSemanticsNode().config[SemanticsProperties.ProgressBarRangeInfo].current, 0.2f)
    }

    @Test
    fun partialAccessBannerAsksForMorePhotos() = launch(grants = arrayOf("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "android.permission.ACCESS_MEDIA_LOCATION")) { s ->
        rule.onNodeWithText(text(R.string.partial_access)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.choose_more)).performClick()
        s.onActivity { assertArrayEquals(Perms.mediaPerms(), shadowOf(it).lastRequestedPermission.requestedPermissions) }
    }

    @Test
    fun noLocationBannerOpensTheAppSettings() = launch(grants = arrayOf("android.permission.READ_MEDIA_IMAGES")) { s ->
        rule.onNodeWithText(text(R.string.no_location_access)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.open_settings)).performClick()
        s.onActivity { assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(it).nextStartedActivity.action) }
    }

    @Test
    fun anEmptyLibraryOffersTheDemoPhotos() = launch(rows = emptyList()) {
        rule.onNodeWithText(text(R.string.empty_none)).assertIsDisplayed()
        rule.onNodeWithText(text(R.string.load_demo)).performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText(count(2000)).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText(text(R.string.empty_none)).assertCountEquals(0)
    }

    /** Stores [rows] and [ratings] as an earlier run would have, then opens the app on the map. */
    private fun launch(
        rows: List<PhotoEntity> = demo.map { it.e },
        ratings: List<RatingEntity> = emptyList(),
        grants: Array<String> = emptyArray(),
        body: (ActivityScenario<MainActivity>) -> Unit,
    ) {
        shadowOf(app).grantPermissions(*grants)
        runBlocking(Dispatchers.IO) {
            // Clearing every table first keeps rows and ratings from earlier tests out of this
            // one.
            AppDb.get(app).clearAllTables()
            AppDb.get(app).photos().insertAll(rows)
            ratings.forEach { AppDb.get(app).photos().setRating(it) }
        }
        // The flag marks an earlier indexing run as finished, so the app starts from the stored
        // rows.
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("indexed", true).commit()
        // use closes the scenario, and with it the activity, when body returns or throws.
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            // The stored rows load off the main thread.
            rule.waitUntil(10_000) { rule.onAllNodes(slider).fetchSemanticsNodes().isNotEmpty() }
            body(s)
        }
    }

    private fun map(s: ActivityScenario<MainActivity>) = Samples.map(rule, s)

    private fun assertOn(map: MapLibreMap, p: Photo) {
        assertEquals(p.e.lat, map.cameraPosition.target!!.latitude, 1e-9)
        assertEquals(p.e.lon, map.cameraPosition.target!!.longitude, 1e-9)
    }

    /** The zoom slider (the loading screen's spinner has a range too). */
    private val slider = SemanticsMatcher("zoom slider") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == 2f..18f }

    /**
     * The count is formatted with Lang.num for the default locale, so the string matches the app's
     * label character for character.
     */
    private fun count(n: Int) = app.resources.getQuantityString(R.plurals.photos, n, Lang.num(n, Locale.getDefault()))

    private fun text(id: Int) = app.getString(id)
}
