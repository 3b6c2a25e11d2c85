/*
 * Drives MainActivity's permission screen under Robolectric through three paths: granting the
 * media permissions, denying them, and choosing the demo photos. Each test presses a button with
 * click, and answer then plays the system's reply. It checks the request that was sent, grants
 * permissions in the shadow application and calls onRequestPermissionsResult directly. Results are
 * read back from AppDb's photo table, the "indexed" preference and the texts on screen. After each
 * test, closeDb drops AppDb's static instance so that the next test opens its database afresh.
 */
package ru.cymeno.phototime

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The permission screen's buttons, each through MainActivity to its result. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PermissionScreenTest {
    /**
     * Launches MainActivity before each test, so the first screen is already composed when a test
     * starts.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun closeDb() = Samples.closeDb()

    @Test
    fun grantIndexesThePhotosThenOpensTheMapAndTheNextStartGoesStraightThere() {
        // Installs the media provider, which lets the scan find the JPEGs that Samples.photo
        // writes.
        Samples.register()
        Samples.photo("a", 55.75, 37.62)
        Samples.photo("b", 59.93, 30.31)
        // A photo without GPS tags. The assertion on the stored latitudes shows that it is not
        // kept.
        Samples.photo("c", null, null)
        // A busy database holds the scan before it writes, with its progress on the screen.
        val db = AppDb.get(rule.activity).openHelper.writableDatabase
        // The test thread holds the write transaction, so the scan's insert waits on the lock and
        // the progress screen stays up long enough to be checked.
        db.beginTransaction()
        click(R.string.perm_grant)
        // Grants every requested media permission, which starts indexing.
        answer(*Perms.mediaPerms())
        rule.onNodeWithText(text(R.string.idx_title)).assertIsDisplayed()
        // The arguments 3, 3 and 2 match the three photos written above and the two of them that
        // carry coordinates.
        rule.waitUntil(10_000) { shown(rule.activity.getString(R.string.idx_progress, 3, 3, 2)) }
        rule.onNodeWithText(text(R.string.idx_once)).assertIsDisplayed()
        // Releasing the lock lets the scan write its rows. The indexing screen is then expected to
        // close.
        db.endTransaction()
        rule.waitUntil(10_000) { !shown(text(R.string.idx_title)) }

        val rows = runBlocking { AppDb.get(rule.activity).photos().all() }
        // Only the two located photos come back. A stored row for "c" would add a null to the set.
        assertEquals(setOf(55.75, 59.93), rows.map { it.lat }.toSet())
        assertTrue(rule.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("indexed", false))
        // The next start reads the stored photos (Loading, then the map) and neither asks nor scans.
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        assertEquals(listOf(false, false), listOf(shown(text(R.string.perm_title)), shown(text(R.string.idx_title))))
        // Waits for the indeterminate loading indicator to go. The following assertion then checks
        // that no permission screen appears once loading ends.
        rule.waitUntil(10_000) { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        assertEquals(false, shown(text(R.string.perm_title)))
    }

    @Test
    fun deniedOffersTheSettingsAndAGrantMadeThereIsReadOnReturn() {
        click(R.string.perm_grant)
        // With no arguments, every requested permission is answered as denied.
        answer()
        rule.onNodeWithText(text(R.string.perm_denied)).assertIsDisplayed()
        click(R.string.open_settings)
        // answer has already taken the permission request's intent from the started-activity
        // queue, so the next one is the settings intent.
        val started = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals(Uri.fromParts("package", rule.activity.packageName, null), started.data)
        // There the user allows only selected photos, without their locations, and comes back.
        shadowOf(rule.activity.application).grantPermissions("android.permission.READ_MEDIA_VISUAL_USER_SELECTED")
        // Moving back to STARTED pauses the activity, and RESUMED then resumes it, as when the
        // user returns from the system settings.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.onNodeWithText(text(R.string.perm_denied)).assertDoesNotExist()
        // Partial access to selected photos clears the denied message, and the grant button is
        // offered again.
        rule.onNodeWithText(text(R.string.perm_grant)).assertIsDisplayed()
    }

    @Test
    fun demoOpensTheMapWithTheDemoPhotos() {
        click(R.string.perm_demo)
        rule.waitUntil(10_000) { !shown(text(R.string.perm_title)) }
        val rows = runBlocking { AppDb.get(rule.activity).photos().all() }
        // Demo photos have negative ids. The next line checks that every stored row is one of
        // them.
        assertEquals(2000, rows.count { it.id < 0 })
        assertEquals(rows.size, rows.count { it.id < 0 })
        // The demo path never asks for a permission.
        assertNull(shadowOf(rule.activity).lastRequestedPermission)
        assertEquals(false, shown(text(R.string.idx_title)))
    }

    private fun text(id: Int) = rule.activity.getString(id)

    /**
     * Reports false rather than failing when no node has the text, so it can be used inside
     * waitUntil and in assertEquals.
     */
    private fun shown(s: String) = rule.onAllNodesWithText(s).fetchSemanticsNodes().isNotEmpty()

    /**
     * Scrolls first, so a button below the visible part of the screen can still be clicked.
     */
    private fun click(id: Int) = rule.onNodeWithText(text(id)).performScrollTo().performClick()

    /** The system's answer to the last permission request: [granted] allowed, the rest denied. */
    private fun answer(vararg granted: String) {
        val request = shadowOf(rule.activity).lastRequestedPermission
        // Takes the request's intent off the started-activity queue and checks that it is a
        // permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(rule.activity.application).nextStartedActivity.action)
        // The request must name exactly the media permissions, in the same order.
        assertEquals(Perms.mediaPerms().toList(), request.requestedPermissions.toList())
        // Granting in the shadow as well makes later permission checks agree with the result
        // delivered below.
        if (granted.isNotEmpty()) shadowOf(rule.activity.application).grantPermissions(*granted)
        // Each requested permission maps to GRANTED if it is in granted, and to DENIED otherwise.
        val results = request.requestedPermissions.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results.toIntArray())
    }
}
