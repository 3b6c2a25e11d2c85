/*
 * Drives the photo viewer end to end through MainActivity under Robolectric on a 400×800 dp
 * screen. It covers opening from a map marker, paging, zooming, hiding the chrome, closing by drag
 * or back, the thumb strip, the place and date in the top bar, and star ratings. launch() fills
 * the database with three photos and marks indexing done, so the map shows them at once, and
 * open() taps the middle marker. AppGeocoder and late, at the end, steer what the app's Geo
 * lookups answer; AppGeocoder finds each Geo through Compose's inspection tables.
 */
package ru.cymeno.phototime

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.runner.lifecycle.ActivityLifecycleCallback
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Locale

/** The viewer's jobs, each through MainActivity: three photos side by side on the map, in time order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class ViewerTest {
    /**
     * The rule starts no activity: ActivityScenario starts it inside launch, once the database
     * holds the rows.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private val t0 = 1_590_000_000_000L
    /**
     * A negative id makes a demo row whose uri carries the city, and a positive id makes a
     * media-store uri. takenAt grows with id², so ids ±1, ±2, ±3 fall 1 h, 4 h and 9 h after t0
     * and keep that order. Every row sits at latitude 55.75 with a 4000×3000 size.
     */
    private fun row(id: Long, lon: Double, city: String) = PhotoEntity(
        id, if (id < 0) "demo://${-id}?city=$city" else "content://media/external/images/media/$id",
        55.75, lon, t0 + id * id * 3_600_000L, 4000, 3000,
    )
    /**
     * Only the longitude differs, so index 1 at 37.62 is the middle marker that open() taps.
     */
    private val demo = listOf(row(-1, 37.58, "Alpha"), row(-2, 37.62, "Beta"), row(-3, 37.66, "Gamma"))
    /**
     * These rows carry no city, so the top bar's place has to come from the geocoder or fall back
     * to coordinates.
     */
    private val real = listOf(row(1, 37.58, ""), row(2, 37.62, ""), row(3, 37.66, ""))

    @After
    fun closeDb() = Samples.closeDb()

    @Test
    fun opensWithTheMorphFromTheMarkerAndPagesThroughTheMarkedPhotos() = launch {
        // With the clock held, the morph can be stepped frame by frame, which shows that no page
        // label is composed mid-animation.
        rule.mainClock.autoAdvance = false
        rule.onRoot().performTouchInput { click(center) }
        // The hero morphs out of the marker, the top bar fading in; the pages come once it is full size.
        val back = app.getString(R.string.back)
        // This advances frame by frame until the back button exists, for at most 2 s of virtual
        // time.
        rule.mainClock.advanceTimeUntil(2_000) { rule.onAllNodesWithContentDescription(back).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText(DEMO, substring = true).assertCountEquals(0)
        rule.mainClock.autoAdvance = true
        rule.waitForIdle()
        rule.onAllNodesWithText(DEMO, substring = true).assertCountEquals(3)
        // The middle marker opens on demo[1]. One swipe left shows demo[2], and two swipes right
        // pass demo[1] back to demo[0].
        rule.onNodeWithText(date(demo[1])).assertIsDisplayed()
        rule.onRoot().performTouchInput { swipeLeft() }
        rule.waitForIdle()
        rule.onNodeWithText(date(demo[2])).assertIsDisplayed()
        rule.onRoot().performTouchInput { swipeRight() }
        rule.onRoot().performTouchInput { swipeRight() }
        rule.waitForIdle()
        rule.onNodeWithText(date(demo[0])).assertIsDisplayed()
    }

    @Test
    fun zoomsByPinchAndByDoubleTapAboutTheTappedPoint() = launch {
        open()
        val before = label()
        rule.onRoot().performTouchInput {
            // The fingers start 40 px apart and end 120 px apart, a factor of 3, so the label
            // should grow about threefold.
            pinch(center - Offset(20f, 0f), center - Offset(60f, 0f), center + Offset(20f, 0f), center + Offset(60f, 0f))
        }
        rule.waitForIdle()
        assertEquals(3f, label().width / before.width, 0.4f)
        // A double tap while zoomed returns to the starting scale.
        rule.onRoot().performTouchInput { doubleClick(center) }
        rule.waitForIdle()
        assertEquals(before.width, label().width, 1f)
        // At the starting scale, a double tap on the label's centre zooms 2.5× about that point,
        // so the centre stays within 2 px.
        rule.onRoot().performTouchInput { doubleClick(before.center) }
        rule.waitForIdle()
        val zoomed = label()
        assertEquals(2.5f, zoomed.width / before.width, 0.05f)
        assertEquals(before.center.x, zoomed.center.x, 2f)
        assertEquals(before.center.y, zoomed.center.y, 2f)
    }

    @Test
    fun aTapHidesAndShowsTheChrome() = launch {
        open()
        val back = app.getString(R.string.back)
        // The first tap hides the back button and the second brings it back.
        tap()
        rule.onAllNodesWithContentDescription(back).assertCountEquals(0)
        tap()
        rule.onNodeWithContentDescription(back).assertIsDisplayed()
    }

    @Test
    fun closesOnADragPastTheThresholdAndOnBackIntoTheCurrentPhoto() = launch { s ->
        open()
        // A 60 dp drag stays under the close threshold and a 200 dp drag passes it, so the
        // threshold lies between the two.
        rule.onRoot().performTouchInput { swipeDown(centerY, centerY + 60.dp.toPx()) }
        rule.waitForIdle()
        rule.onNodeWithText(date(demo[1])).assertIsDisplayed()
        rule.onRoot().performTouchInput { swipeDown(centerY, centerY + 200.dp.toPx()) }
        rule.waitForIdle()
        rule.onAllNodesWithText(date(demo[1])).assertCountEquals(0)
        open()
        rule.onRoot().performTouchInput { swipeLeft() }
        rule.waitForIdle()
        // Holding the clock 100 ms into the closing morph shows the in-between state.
        rule.mainClock.autoAdvance = false
        s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.mainClock.advanceTimeBy(100)
        // Morphing back: the pages are gone, the top bar still names the photo shown last.
        rule.onAllNodesWithText(DEMO, substring = true).assertCountEquals(0)
        // assertExists rather than assertIsDisplayed, since the bar may be fading out.
        rule.onNodeWithText(date(demo[2])).assertExists()
        rule.mainClock.autoAdvance = true
        rule.waitForIdle()
        rule.onAllNodesWithText(date(demo[2])).assertCountEquals(0)
    }

    @Test
    fun theThumbStripPagesToAPhoto() = launch {
        open()
        // After 16 dp of padding: Alpha (48 dp), Beta (current, 60 dp), Gamma, 6 dp apart.
        rule.onNode(strip).performTouchInput { click(Offset((16 + 48 + 6 + 60 + 6 + 24).dp.toPx(), centerY)) }
        rule.waitForIdle()
        rule.onNodeWithText(date(demo[2])).assertIsDisplayed()
    }

    @Test
    fun theTopBarShowsThePlaceOrElseTheCoordinatesAndTheDateAndTime() = AppGeocoder(address("Moscow")).use { geocoder ->
        launch(real) {
            open()
            rule.onAllNodesWithText("Moscow").assertCountEquals(2)   // the map's place and the top bar
            rule.onNodeWithText(date(real[1])).assertIsDisplayed()
            // Khimki comes back 3 s late, so right after the swipe real[2]'s cell has no answer
            // yet.
            geocoder.answer(address("Khimki"), lateMs = 3_000)
            rule.onRoot().performTouchInput { swipeLeft() }
            rule.waitForIdle()
            // Until the lookup lands: the coordinates, not the last photo's place.
            rule.onNodeWithText("55.7500, 37.6600").assertIsDisplayed()
            rule.onNodeWithText(date(real[2])).assertIsDisplayed()
            // From now on the answer is prompt. real[0] at 37.58 lies in cell 1879, not real[1]'s
            // 1881, so it gets its own lookup.
            geocoder.answer(address("Khimki"))
            rule.onRoot().performTouchInput { swipeRight() }
            rule.onRoot().performTouchInput { swipeRight() }
            rule.waitForIdle()
            rule.onNodeWithText("Khimki").assertIsDisplayed()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun starsRateAndClearAndTheRatingIsStoredShownAndKeptAcrossARestart() = launch { s ->
        open()
        assertEquals(0, starPixels(s))
        rule.onNodeWithContentDescription(stars(3)).performClick()
        waitForRating(3)
        // Tapping the current rating again clears it.
        rule.onNodeWithContentDescription(stars(3)).performClick()
        waitForRating(null)
        rule.onNodeWithContentDescription(stars(5)).performClick()
        waitForRating(5)
        assertTrue(starPixels(s) > 0)
        // Back on the map, the rated filter counts one photo.
        s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        rule.onNodeWithContentDescription(app.getString(R.string.rated_label)).performClick()
        rule.onNodeWithText(count(1)).assertIsDisplayed()
        // After recreate the count still reads 1, so the rating came back from the database.
        s.recreate()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("2020").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(app.getString(R.string.rated_label)).performClick()
        rule.onNodeWithText(count(1)).assertIsDisplayed()
    }

    /** Stores [rows] as an earlier run would have, then opens the app on the map. */
    private fun launch(rows: List<PhotoEntity> = demo, body: (ActivityScenario<MainActivity>) -> Unit) {
        // The rows go in on IO before the activity starts, replacing whatever an earlier test
        // stored.
        runBlocking(Dispatchers.IO) {
            AppDb.get(app).clearAllTables()
            AppDb.get(app).photos().insertAll(rows)
        }
        // commit writes the flag synchronously, so it is set before MainActivity launches.
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("indexed", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            rule.waitUntil(10_000) { rule.onAllNodesWithText("2020").fetchSemanticsNodes().isNotEmpty() }
            rule.waitForIdle()
            body(s)
        }
    }

    /** Taps the marker in the middle of the map: the camera looks at the middle photo. */
    private fun open() {
        rule.onRoot().performTouchInput { click(center) }
        rule.waitForIdle()
    }

    private fun waitForRating(stars: Int?) = rule.waitUntil(5_000) {
        // This polls the stored ratings, not the UI. A null stars value matches either no row for
        // demo[1] or a row with null stars.
        runBlocking(Dispatchers.IO) { AppDb.get(app).photos().ratings() }.firstOrNull { it.photoId == demo[1].id }?.stars == stars
    }

    /** A single tap on the page, once the wait for a second tap is over. */
    private fun tap() {
        rule.onRoot().performTouchInput { click(center) }
        // 500 ms of virtual time lets the double-tap window run out, so the click counts as a
        // single tap.
        rule.mainClock.advanceTimeBy(500)
        rule.waitForIdle()
    }

    /** The shown page's label: its bounds follow the zoom. */
    private fun label() = rule.onAllNodesWithText(DEMO, substring = true).fetchSemanticsNodes()
        .map { it.boundsInRoot }.single { it.width > 0f && it.center.x in 0f..rule.onRoot().fetchSemanticsNode().size.width.toFloat() }

    /** Pixels of the rating star's colour in the thumb strip, as drawn. */
    private fun starPixels(s: ActivityScenario<MainActivity>): Int {
        // Window bounds match the decor view's bitmap coordinates, so the strip's pixels can be
        // scanned directly.
        val r = rule.onNode(strip).fetchSemanticsNode().boundsInWindow
        var n = 0
        s.onActivity {
            val v = it.window.decorView
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { b -> v.draw(Canvas(b)) }
            for (x in r.left.toInt() until r.right.toInt()) for (y in r.top.toInt() until r.bottom.toInt()) {
                val c = bmp.getPixel(x, y)
                // A pixel counts if red is above 248, green is 194 ± 10 and blue is 61 ± 10.
                if (Color.red(c) > 248 && Color.green(c) in 184..204 && Color.blue(c) in 51..71) n++
            }
        }
        return n
    }

    private val strip = SemanticsMatcher("thumb strip") {
        // Under 200 px tall singles out the strip among horizontally scrolling nodes, so a
        // full-height horizontal scroller does not match.
        it.config.contains(SemanticsProperties.HorizontalScrollAxisRange) && it.boundsInRoot.height < 200f
    }

    /**
     * Demo page labels contain this suffix, so the substring count finds them.
     */
    private val DEMO = " · " + app.getString(R.string.demo_tag)
    /**
     * Uses the default locale, the same one the app formats with under Robolectric.
     */
    private fun date(e: PhotoEntity) = Lang.dateTime(e.takenAt, Locale.getDefault())
    private fun stars(n: Int) = app.getString(R.string.rating_n, n)
    private fun count(n: Int) = app.resources.getQuantityString(R.plurals.photos, n, Lang.num(n, Locale.getDefault()))
}

/**
 * Only locality is set on the Address.
 */
fun address(locality: String) = Address(Locale.US).apply { this.locality = locality }

/** [addresses] as a geocoder hands them over only after [ms] milliseconds. */
fun late(ms: Long, vararg addresses: Address): List<Address> = object : AbstractList<Address>() {
    override val size = addresses.size
    override fun get(index: Int) = addresses[index]
    override fun subList(fromIndex: Int, toIndex: Int) = addresses.asList().subList(fromIndex, toIndex).also { Thread.sleep(ms) }
}

/**
 * Robolectric's geocoder (ShadowGeocoder) answering the app: hands the addresses to the geocoder of
 * each Geo that a screen remembers, as soon as one is remembered. It finds them in Compose's
 * inspection tables, which each activity's content view fills once asked to.
 */
class AppGeocoder(vararg addresses: Address) : AutoCloseable {
    /**
     * A var, so answer can swap in a delayed list from late.
     */
    private var addresses = addresses.toList()
    /**
     * Compose fills this set once it is tagged on an activity's content view. The set is shared by
     * every activity created while this object lives.
     */
    private val tables = mutableSetOf<CompositionData>()
    /**
     * Geos already told. Set.add returns false for a known one, so the apply observer tells each
     * Geo only once.
     */
    private val geos = mutableSetOf<Geo>()
    /**
     * At CREATED, the content view's first child gets the shared set as its inspection slot-table
     * tag.
     */
    private val onCreated = ActivityLifecycleCallback { a, stage ->
        if (stage == Stage.CREATED) {
            a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).setTag(androidx.compose.ui.R.id.inspection_slot_table_set, tables)
        }
    }
    /**
     * This runs after each snapshot apply, but only on the main thread. It copies the tables,
     * walks all their slot data, and tells each Geo it has not seen before.
     */
    private val onApplied = Snapshot.registerApplyObserver { _, _ ->
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tables.toList().flatMap { data(it.compositionGroups) }.filterIsInstance<Geo>().filter(geos::add).forEach(::tell)
        }
    }

    init {
        // Registered when the object is built, so activities launched inside use { } are caught.
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(onCreated)
    }

    /** From now on the geocoders answer [addresses] (none: nothing found), [lateMs] late. */
    fun answer(vararg addresses: Address, lateMs: Long = 0) {
        this.addresses = late(lateMs, *addresses)
        // Geos already found are retold now, and ones remembered later get the new list from the
        // apply observer.
        geos.forEach(::tell)
    }

    private fun tell(geo: Geo) {
        // The same private-field reflection as in ViewerRulesTest.
        val geocoder = Geo::class.java.getDeclaredField("geocoder").apply { isAccessible = true }.get(geo) as Geocoder
        shadowOf(geocoder).setFromLocation(addresses)
    }

    /**
     * Collects each group's own data and then, recursively, all of its descendants' data.
     */
    private fun data(groups: Iterable<CompositionGroup>): List<Any?> = groups.flatMap { it.data + data(it.compositionGroups) }

    /**
     * Both hooks are global, so leaving them would keep acting on later tests.
     */
    override fun close() {
        onApplied.dispose()
        ActivityLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(onCreated)
    }
}
