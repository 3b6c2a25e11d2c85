/*
 * Checks when Ads lets an interstitial show, first through its pure timing rule and then end to
 * end through MainActivity over the demo rows. The end-to-end test clears Ads' process-wide state
 * by reflection, stores rows, opens the map, advances the shadow clock and opens and closes the
 * viewer by tapping the screen centre. It counts shown dialogs to confirm that the interstitial
 * appears on the fifth close and not on the close after it.
 */
package ru.cymeno.phototime

import android.content.Context
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.yandex.mobile.ads.banner.BannerAdView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The fixed 400×800 dp screen gives the centre tap a stable point on the map.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class AdsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun closeDb() = Samples.closeDb()

    @Test
    fun shouldShowNeedsAMinuteThreeMinutesSinceTheLastAdAndFiveCloses() {
        // Arguments read as now, session start, last shown, closes; all times are in milliseconds
        // after this start.
        val start = 1_000L
        // Exactly 60 000 ms into the session with five closes passes; one millisecond less fails
        // on the next line.
        assertTrue(Ads.shouldShow(start + 60_000, start, 0L, 5))
        assertFalse(Ads.shouldShow(start + 59_999, start, 0L, 5))
        assertFalse(Ads.shouldShow(start + 60_000, start, 0L, 4))
        // The last ad was at 22 000, so 201 000 is 179 000 ms later and fails; 202 000 reaches 180
        // 000 and passes.
        assertFalse(Ads.shouldShow(start + 200_000, start, start + 21_000, 5))
        assertTrue(Ads.shouldShow(start + 201_000, start, start + 21_000, 5))
    }

    @Test
    fun theMapShowsTheBannerAndTheFifthViewerCloseAfterAMinuteShowsTheInterstitial() {
        // Ads is one object per process: start it afresh, as a new process would.
        listOf("sessionStart", "lastShown").forEach { field(it).setLong(Ads, 0L) }
        // The assignments name private fields, so renaming any of them in Ads makes
        // getDeclaredField throw here.
        listOf("closes", "fails").forEach { field(it).setInt(Ads, 0) }
        listOf("loader", "inter").forEach { field(it).set(Ads, null) }
        listOf("ready", "loading", "showing").forEach { field(it).set(Ads, false) }
        // Room rejects queries on the main thread by default, so the insert runs on the IO
        // dispatcher.
        runBlocking(Dispatchers.IO) { AppDb.get(app).photos().insertAll(Demo.generate()) }
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("indexed", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            rule.waitUntil(10_000) { rule.onAllNodesWithText(app.getString(R.string.all)).fetchSemanticsNodes().isNotEmpty() }
            s.onActivity { assertTrue(it.window.decorView.banner()!!.isShown) }
            // This moves past the one-minute session rule; no earlier ad exists, so the
            // three-minute rule cannot block.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
            repeat(5) { i ->
                assertEquals(0, ShadowDialog.getShownDialogs().size)
                rule.onRoot().performTouchInput { click(center) }
                rule.waitForIdle()
                // The banner check runs only on the first open, while the viewer covers the map.
                if (i == 0) s.onActivity { assertFalse(it.window.decorView.banner()!!.isShown) }
                s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                rule.waitForIdle()
            }
            // The fifth back press closed the viewer for the fifth time and raised the
            // interstitial dialog.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            ShadowDialog.getLatestDialog().dismiss()
            rule.onRoot().performTouchInput { click(center) }
            rule.waitForIdle()
            s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
            // The sixth close comes seconds after that ad, well under three minutes, so the count
            // stays at one.
            assertEquals(1, ShadowDialog.getShownDialogs().size)
        }
    }

    private fun field(name: String) = Ads::class.java.getDeclaredField(name).apply { isAccessible = true }

    /**
     * Depth-first search that returns the first banner view found under this view, or null.
     */
    private fun android.view.View.banner(): BannerAdView? = when (this) {
        is BannerAdView -> this
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).banner() }
        else -> null
    }
}
