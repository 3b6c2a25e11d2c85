/*
 * Drives each entry of the map screen's settings menu in MainActivity and checks its effect on the
 * map, the colours, the language and the stored photos. launch clears the database, stores the
 * given rows, sets "indexed" to true and waits for the zoom slider, so that every body starts on
 * the map. open then taps a menu entry. Tests that check persistence call launch twice, so the
 * second scenario reads back what the first one saved. Several results are read as pixels drawn
 * from the window, or as localized photo counts built with the same plural resource.
 */
package ru.cymeno.phototime

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Locale

/** The settings menu's jobs, each from the map screen of MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class SettingsTest {
    /**
     * Finds the Compose content of whichever activity ActivityScenario starts.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * Fetched on each use, so it follows the instance AppDb.get returns at that moment.
     */
    private val dao get() = AppDb.get(app).photos()
    private val demo = Demo.generate()
    /** A real photo as the indexer stores it. */
    private val real = PhotoEntity(7, "content://media/external/images/media/7", 48.8566, 2.3522, 1_600_000_000_000, 4000, 3000)

    @After
    fun closeDb() = Samples.closeDb()

    @Test
    fun darkThemeTurnsTheMapDarkAndSurvivesARestart() {
        launch { s ->
            assertTrue(ground(s).luminance() > 0.5f)
            open(R.string.theme_dark)
            assertEquals(DARK, map(s).style!!.uri)
            assertTrue(ground(s).luminance() < 0.2f)
        }
        // A second launch reads the saved choice: the dark style is kept, the ground stays dark
        // and the menu shows the dark theme as selected.
        launch { s ->
            assertEquals(DARK, map(s).style!!.uri)
            assertTrue(ground(s).luminance() < 0.2f)
            menu()
            rule.onNodeWithText(text(R.string.theme_dark)).assertIsSelected()
        }
    }

    @Test
    fun dynamicColoursRecolourTheAppAndSurviveARestart() {
        // Read from inside the first scenario, then compared against the second launch.
        var dynamic = Color.Unspecified
        launch { s ->
            assertEquals(lightColorScheme().surface, surface(s))
            open(R.string.dynamic_colors)
            rule.onNode(isToggleable()).assertIsOn()
            rule.onNodeWithText(text(R.string.privacy_note)).assertIsDisplayed()
            // Builds the dynamic scheme from the same activity, giving the surface the app should
            // now use.
            s.onActivity { dynamic = dynamicLightColorScheme(it).surface }
        }
        // Dynamic colours must differ from the default light scheme, or the comparison below would
        // prove nothing.
        assertNotEquals(lightColorScheme().surface, dynamic)
        launch { s -> assertEquals(dynamic, surface(s)) }
    }

    @Test
    fun languageLocalizesNumbersAndDatesAndSurvivesARestart() {
        launch {
            open(R.string.language)
            rule.onNodeWithText("Deutsch").performScrollTo().performClick()
            // The system relaunches the activity in the new language.
            rule.waitUntil(10_000) { shown(count(2000, Locale.GERMAN)) }
        }
        launch { s ->
            rule.onNodeWithText(count(2000, Locale.GERMAN)).assertIsDisplayed()
            s.onActivity {
                assertEquals("de", Lang.current())
                // 1_577_880_000_000 ms is 2020-01-01 at 12:00 UTC, so the date reads 1 January
                // across time zones within twelve hours of UTC.
                assertEquals("1. Januar 2020", Lang.date(1_577_880_000_000, it.resources.configuration.locales[0]))
            }
            menu()
            rule.onNodeWithText("Deutsch").assertIsDisplayed()
            rule.onNodeWithText(text(R.string.language)).performClick()
            // Choosing the system entry goes back to US formatting for the count.
            rule.onNodeWithText(text(R.string.lang_system)).performClick()
            rule.waitUntil(10_000) { shown(count(2000, Locale.US)) }
            s.onActivity { assertEquals("", Lang.current()) }
        }
    }

    @Test
    fun rescanIndexesTheLibraryAgain() = launch(demo + real) {
        // 2001 is the 2000 demo photos plus the one real photo.
        rule.onNodeWithText(count(2001)).assertIsDisplayed()
        // The flag is cleared so that the assertion below shows the rescan sets it again.
        prefs.edit().putBoolean("indexed", false).commit()
        open(R.string.rescan)
        // The media store here is empty: the real photo is gone, the demo photos stay.
        rule.waitUntil(10_000) { shown(count(2000)) }
        assertTrue(prefs.getBoolean("indexed", false))
    }

    @Test
    fun resetIndexEmptiesTheLibraryAndGoesBackToThePermissionScreen() = launch(demo + real) {
        open(R.string.reset_index)
        rule.waitUntil(10_000) { shown(text(R.string.perm_title)) }
        // Reset removes every row, demo and real alike, and clears the indexed flag.
        assertEquals(0, runBlocking { dao.count() })
        assertFalse(prefs.getBoolean("indexed", true))
    }

    @Test
    fun demoPhotosComeAndGoAndRealPhotosStay() = launch(listOf(real)) {
        rule.onNodeWithText(count(1)).assertIsDisplayed()
        open(R.string.add_demo)
        // Adding the demo set brings the single real photo up to 2001.
        rule.waitUntil(10_000) { shown(count(2001)) }
        open(R.string.remove_demo)
        rule.waitUntil(10_000) { shown(count(1)) }
        // Removing the demo photos leaves only the real row.
        assertEquals(listOf(real.id), runBlocking { dao.all() }.map { it.id })
    }

    /** Stores [rows] as an earlier run would have, then opens the app on the map. */
    private fun launch(rows: List<PhotoEntity> = demo, body: (ActivityScenario<MainActivity>) -> Unit) {
        runBlocking(Dispatchers.IO) {
            // Clears the tables first, so a second launch in the same test starts from exactly
            // these rows.
            AppDb.get(app).clearAllTables()
            dao.insertAll(rows)
        }
        // With the flag set, the app skips the permission screen and the scan, and opens on the
        // map.
        prefs.edit().putBoolean("indexed", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            rule.waitUntil(10_000) { rule.onAllNodes(slider).fetchSemanticsNodes().isNotEmpty() }
            body(s)
        }
    }

    private fun menu() {
        rule.onNodeWithContentDescription(text(R.string.menu)).performClick()
        rule.waitForIdle()
    }

    /** Opens the menu and taps an entry. */
    private fun open(entry: Int) {
        menu()
        rule.onNodeWithText(text(entry)).performClick()
        rule.waitForIdle()
    }

    /** The colour of the rated button's face (the scheme's surface), drawn as the screen shows it. */
    private fun surface(s: ActivityScenario<MainActivity>): Color {
        // The bounds of the rated button, found by its content description.
        val b = rule.onNodeWithContentDescription(text(R.string.rated_label)).fetchSemanticsNode().boundsInRoot
        var pixel = 0
        s.onActivity {
            val v = it.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            // Samples the pixel a sixth of the button's width in from its left edge, at
            // mid-height.
            pixel = bmp.getPixel((b.left + b.width / 6).toInt(), b.center.y.toInt())
        }
        // Color(Int) reads the pixel as ARGB, so it can be compared with the scheme's colours.
        return Color(pixel)
    }

    private fun map(s: ActivityScenario<MainActivity>) = Samples.map(rule, s)

    /** The plain ground that the map's view paints under the screen. */
    private fun ground(s: ActivityScenario<MainActivity>): Color {
        var color = 0
        // The map view's background must be a ColorDrawable. The cast fails otherwise.
        s.onActivity { color = (Samples.mapView(it.window.decorView)!!.background as ColorDrawable).color }
        return Color(color)
    }

    private fun shown(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()

    /**
     * Found by its 2 to 18 range, so the match needs no text.
     */
    private val slider = SemanticsMatcher("zoom slider") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == 2f..18f }

    /**
     * The photo count string as the screen shows it, with the number formatted for the given
     * locale.
     */
    private fun count(n: Int, locale: Locale = Locale.getDefault()) = app.resources.getQuantityString(R.plurals.photos, n, Lang.num(n, locale))

    private fun text(id: Int) = app.getString(id)

    private companion object {
        // The map style URI that is expected after the dark theme is chosen.
        const val DARK = "https://tiles.openfreemap.org/styles/dark"
    }
}
