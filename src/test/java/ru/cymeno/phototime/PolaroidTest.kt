/*
 * Checks the polaroid card in two ways. The sheet tests store the demo photos, open MainActivity
 * on the map, tap the hero marker to reach the viewer and open its polaroid sheet through sheet.
 * They then exercise the caption delay, saving to the gallery (including the permission path
 * before API 29) and sharing through a chooser. The render tests call Polaroid.render directly on
 * a flat 400×300 source and compare pixel bands of the result at fixed rows. The saved file names
 * are checked through Polaroid.saveToGallery. Each test closes the static AppDb afterwards.
 */
package ru.cymeno.phototime

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.Locale

/** The polaroid card: its jobs from the viewer's polaroid button, then the rules of its render. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
@OptIn(ExperimentalTestApi::class)
class PolaroidTest {
    /** Effects resume on the main thread, as on a device (the default test dispatcher resumes them in place). */
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * The application that Robolectric creates for this test. Its content resolver, cache
     * directory and shadow queues are read by the assertions.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder where saves through the media provider land. The save test blocks it with a plain
     * file to force a failure.
     */
    private val pictures = File(Environment.getExternalStorageDirectory(), "Pictures/PhotoTimeMachine")

    // Native graphics must be first used on this thread (see StartApp).
    @Before
    fun nativeGraphics() = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))

    /**
     * Drops the static AppDb instance, so the demo rows inserted by sheet do not reach the next
     * test.
     */
    @After
    fun closeDb() = Samples.closeDb()

    @Test
    fun theSheetShowsTheCardAndRendersItAgain200msAfterTheCaption() = sheet {
        // The card as first rendered, before any caption is typed.
        val before = card()
        // Polaroid.render's card: the backdrop around the white card, the demo art inside.
        assertTrue(before.has(BACKDROP) && before.has(PAPER))
        // With auto-advance off, only the explicit advanceTimeBy calls move the compose clock, so
        // the 200 ms delay is measured on that clock.
        rule.mainClock.autoAdvance = false
        rule.onNode(hasSetTextAction()).performTextInput("x".repeat(70))
        // 150 ms of compose time, which is still short of the 200 ms delay.
        rule.mainClock.advanceTimeBy(150)
        // Real time for any background work to finish. An unchanged card then reflects the delay,
        // not slowness.
        Thread.sleep(500)
        rule.waitForIdle()
        assertTrue(card().sameAs(before))
        // The total is now 250 ms, past the delay. Frames are advanced until the re-rendered card
        // differs.
        rule.mainClock.advanceTimeBy(100)
        rule.waitUntil(10_000) { rule.mainClock.advanceTimeByFrame(); !card().sameAs(before) }
        // Seventy characters were typed, but the field keeps only the first sixty.
        assertEquals("x".repeat(60), rule.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
    }

    @Test
    fun saveWritesTheCardThroughTheMediaProviderAndSaysSo() = sheet {
        // Installs the media provider that the save inserts into.
        Samples.register()
        // A file where the folder goes: the provider cannot take the insert.
        pictures.parentFile!!.mkdirs()
        pictures.writeText("")
        save(R.string.save_failed)
        // With the blocking file gone, the same save succeeds.
        pictures.delete()
        save(R.string.saved_to)
        val f = pictures.listFiles()!!.single()
        // The demo photo's id appears without its minus sign after "demo". The share test negates
        // it back.
        assertTrue(f.name, f.name.matches(Regex("polaroid_demo\\d+_\\d+\\.jpg")))
        // The saved JPEG keeps the card's full size of 1312×1572, whatever size the sheet shows it
        // at.
        assertEquals(1312 to 1572, BitmapFactory.decodeFile(f.path).let { it.width to it.height })
        // No longer pending: the provider lists it.
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(1, it.count) }
    }

    @Test
    fun belowApi29SaveAsksForTheWritePermissionFirst() = sheet { s ->
        val sdk = Build.VERSION.SDK_INT
        // Pretends to be API 28 for this test only. The finally block restores the real value,
        // because the static field would otherwise stay changed for later tests in the same
        // process.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            rule.onNode(hasText(app.getString(R.string.save)) and hasClickAction()).performClick()
            rule.waitForIdle()
            s.onActivity { a ->
                val req = shadowOf(a).lastRequestedPermission
                assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), req.requestedPermissions)
                // No toast yet: the save waits for the permission answer before writing.
                assertNull(ShadowToast.getTextOfLatestToast())
                shadowOf(a).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // Delivers the grant straight to the activity, as the system's reply would.
                a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
            rule.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(app.getString(R.string.saved_to), ShadowToast.getTextOfLatestToast())
            // A file in the public Pictures folder, handed to the media scanner.
            val f = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoTimeMachine").listFiles()!!.single()
            // The written path is handed to the media scanner, because below API 29 the file is
            // written directly rather than through the provider.
            assertEquals(listOf(f.path), ShadowMediaScannerConnection.getSavedPaths().toList())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun shareStartsAChooserWithTheCardFileAndThePostText() = sheet {
        val before = card()
        // The spaces around the word show below that the caption is trimmed before it is used.
        rule.onNode(hasSetTextAction()).performTextInput(" Summer ")
        rule.waitUntil(10_000) { !card().sameAs(before) }
        rule.onNode(hasText(app.getString(R.string.share)) and hasClickAction()).performClick()
        // The chooser is posted to the main thread.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(app.getString(R.string.share_card), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val file = File(app.cacheDir, "shared").listFiles()!!.single()
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is served from the cache's "shared" folder under the FileProvider authority.
        assertEquals(Uri.parse("content://ru.example.phototime.files/shared/${file.name}"), uri)
        assertEquals(uri, send.clipData!!.getItemAt(0).uri)
        assertEquals("image/jpeg", send.type)
        // The receiving app needs this flag to read the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file names the photo; the text is caption · place · date, then the footer.
        val id = -Regex("polaroid_demo(\\d+)_\\d+\\.jpg").matchEntire(file.name)!!.groupValues[1].toLong()
        val p = Photo(Demo.generate().single { it.id == id })
        val place = p.uri.getQueryParameter("city")!!
        // The text is the trimmed caption "Summer", the city from the photo's URI and the
        // localized date, followed by the footer on a new line.
        assertEquals("Summer · $place · ${Lang.date(p.e.takenAt, Locale.getDefault())}\nPhotoTime · Acme Studio", send.getStringExtra(Intent.EXTRA_TEXT))
        // The file is the card as rendered for this caption, and opens through the FileProvider.
        val expected = jpeg(Polaroid.render(app, Polaroid.loadFull(app, p)!!, p, place, "Summer", 0))
        assertArrayEquals(expected, app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
    }

    @Test
    fun aBlankCaptionPutsThePlaceOrTheCoordinatesInTheTitle() {
        val blank = render("  ")
        // With a blank caption, the title band matches a render captioned with the place itself.
        assertArrayEquals(band(render("Paris"), TITLE), band(blank, TITLE))
        // Below it, the date alone instead of "place · date".
        assertFalse(band(render("Paris"), SUB).contentEquals(band(blank, SUB)))
        // Without an address, the title falls back to the photo's coordinates, written to four
        // decimals with degree signs.
        assertArrayEquals(band(render("48.8566°, 2.3522°"), TITLE), band(render("", address = null), TITLE))
    }

    @Test
    fun aRatingNarrowsTheTitleForItsStars() {
        val long = "W".repeat(60)
        // Columns 962 to 971 of the title band must stay blank paper when three stars are shown.
        val gap = band(render(long, rating = 3), TITLE, 962, 972)
        assertTrue(gap.all { it == PAPER })
        // The same long title without a rating draws ink there, so the blank gap comes from the
        // stars.
        assertFalse(band(render(long), TITLE, 962, 972).all { it == PAPER })
        val rated = render("", rating = 3)
        // Star centres are 46 px apart from x = 992. At rating 3 the third star (index 2) has the
        // filled colour and the fourth (index 3) the unfilled one.
        assertEquals(Color.rgb(240, 168, 40), rated.getPixel(992 + 2 * 46, 1282))
        assertEquals(Color.rgb(222, 218, 210), rated.getPixel(992 + 3 * 46, 1282))
    }

    @Test
    fun textOutsideLatinAndCyrillicFallsBackToTheSmallerSystemFont() {
        val latin = inkHeight(render("HHHH"))
        // Cyrillic letters are drawn with the same font as Latin ones, so the ink heights are
        // equal.
        assertEquals(latin, inkHeight(render("НННН")))
        // Greek capitals that look the same come out more than 10% shorter, so a different font
        // was used.
        assertTrue(inkHeight(render("ΗΗΗΗ")) < latin * 0.9)
    }

    @Test
    fun fileNamesTagDemoIds() {
        Samples.register()
        val card = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // Both saves must succeed, with the 8×8 bitmap standing in for a card.
        assertTrue(Polaroid.saveToGallery(app, card, photo(-5)) && Polaroid.saveToGallery(app, card, photo(12)))
        val names = pictures.list()!!.sorted()
        // Sorted by name, "polaroid_12" comes before "polaroid_demo5" because '1' precedes 'd'.
        assertTrue(names.toString(), names[0].matches(Regex("polaroid_12_\\d+\\.jpg")) && names[1].matches(Regex("polaroid_demo5_\\d+\\.jpg")))
    }

    /** Opens the viewer from the map's hero with the demo photos stored, then its polaroid sheet, and waits for the card. */
    private fun sheet(body: (ActivityScenario<MainActivity>) -> Unit) {
        // Stores the demo photos, and the next line marks the library as indexed, so MainActivity
        // opens straight on the map without asking or scanning.
        runBlocking(Dispatchers.IO) { AppDb.get(app).photos().insertAll(Demo.generate()) }
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("indexed", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("2019")).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("2019").performClick()
            rule.waitForIdle()
            rule.onRoot().performTouchInput { click(center) }
            rule.waitForIdle()
            rule.onNodeWithText(app.getString(R.string.polaroid)).performClick()
            // An enabled Save button shows that the card has been rendered.
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(app.getString(R.string.save)) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            // Runs inside use, so the scenario is closed once the body returns or throws.
            body(s)
        }
    }

    private fun save(message: Int) {
        // Counts toasts before the click, so a new toast is awaited even when its text matches an
        // earlier one.
        val shown = ShadowToast.shownToastCount()
        rule.onNode(hasText(app.getString(R.string.save)) and hasClickAction()).performClick()
        rule.waitUntil(10_000) { ShadowToast.shownToastCount() > shown }
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
    }

    /** The card as the sheet shows it: the sheet's window between its title and the caption field. */
    private fun card(): Bitmap {
        val title = rule.onNodeWithText(app.getString(R.string.polaroid_title)).fetchSemanticsNode()
        val top = title.boundsInWindow.bottom.toInt()
        // The caption field's top edge is where the card area ends.
        val bottom = rule.onNode(hasSetTextAction()).fetchSemanticsNode().boundsInWindow.top.toInt()
        val v = (title.root as ViewRootForTest).view.rootView
        // Draws the whole window into a bitmap. The card is then cut out as the rows between the
        // title's bottom and the field's top.
        val all = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(android.graphics.Canvas(it)) }
        return Bitmap.createBitmap(all, 0, top, all.width, bottom - top)
    }

    private fun Bitmap.has(color: Int) = (0 until height).any { y -> (0 until width).any { x -> getPixel(x, y) == color } }

    /**
     * Quality 92 is the setting under which the share test's byte comparison holds.
     */
    private fun jpeg(b: Bitmap) = ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.JPEG, 92, it) }.toByteArray()

    /**
     * A positive id, Paris coordinates and a 400×300 size. render and the file name test use it as
     * a real photo.
     */
    private fun photo(id: Long) = Photo(PhotoEntity(id, "content://media/external/images/media/1", 48.8566, 2.3522, 1_560_600_000_000, 400, 300))

    private fun render(caption: String, address: String? = "Paris", rating: Int = 0): Bitmap {
        // A flat blue source, so that any differences in the card come from the caption, place and
        // rating.
        val src = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(90, 140, 200)) }
        return Polaroid.render(app, src, photo(12), address, caption, rating)
    }

    /**
     * Copies the given rows, limited to columns x0 until x1, into an array whose stride is the
     * slice width. Bands can then be compared with contentEquals or assertArrayEquals.
     */
    private fun band(b: Bitmap, rows: IntRange, x0: Int = 0, x1: Int = b.width) =
        IntArray((x1 - x0) * (rows.last - rows.first + 1)).also { b.getPixels(it, 0, x1 - x0, x0, rows.first, x1 - x0, rows.last - rows.first + 1) }

    /** Height of the title's ink: the rows of the title band with anything but paper. */
    private fun inkHeight(b: Bitmap) = TITLE.count { y -> (122 until 1190).any { x -> b.getPixel(x, y) != PAPER } }

    private companion object {
        /**
         * The card's paper colour. A pixel that differs from it inside the title band counts as
         * ink.
         */
        val PAPER = Color.rgb(253, 252, 249)
        val BACKDROP = Color.rgb(236, 233, 228)
        // The title's baseline is 108 px below the photo (1196), the line under it 182 px.
        val TITLE = 1215..1328
        /**
         * The line under the title: the place and date, or the date alone.
         */
        val SUB = 1330..1395
    }
}
