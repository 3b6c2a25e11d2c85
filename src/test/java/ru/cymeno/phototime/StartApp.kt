package ru.cymeno.phototime

import android.app.Activity
import android.app.Application.ActivityLifecycleCallbacks
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * The start command (README): opens MainActivity as a user does, runs it until idle and saves a
 * PNG of each screen it passes through under target/start/. Options: -Dgrant=true starts with the
 * media permissions granted; -Ddemo=true starts with the demo photos already stored (and Robolectric's
 * geocoder names their main city); -Dviewer=true then taps the marker in the middle of the map;
 * -Dmenu=true opens the map's settings menu once the map shows; -Dsamples=N puts N sample photos
 * with GPS tags on the device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        // Native graphics fill their JNI class cache (NIO buffers) on first use, which must be on
        // this thread: a worker thread that decodes thumbnails first aborts the process.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
        Samples.register().also { Samples.write(Integer.getInteger("samples", 0)) } // -Dsamples=N: N photos with GPS
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("grant") == "true") shadowOf(app).grantPermissions(*Perms.mediaPerms())
        val demo = System.getProperty("demo") == "true"
        if (demo) runBlocking {
            AppDb.get(app).photos().insertAll(Demo.generate())
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("indexed", true).commit()
        }
        val out = File("target/start").apply { deleteRecursively(); mkdirs() }
        val frames = LinkedHashMap<String, Bitmap>()
        // A screen shown only for a moment is caught too: while the activity starts, as it is drawn;
        // then frame by frame (each screen's last frame is saved below).
        val seen = { v: View -> screenOf(v).let { if (it !in frames) frames[it] = render(v) } }
        app.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, state: Bundle?) {
                a.window.decorView.viewTreeObserver.addOnPreDrawListener { seen(a.window.decorView); true }
            }
            override fun onActivityStarted(a: Activity) = Unit
            override fun onActivityResumed(a: Activity) = Unit
            override fun onActivityPaused(a: Activity) = Unit
            override fun onActivityStopped(a: Activity) = Unit
            override fun onActivitySaveInstanceState(a: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(a: Activity) = Unit
        })
        val city = Clusters.medoid(Clusters.main(Demo.generate().map(::Photo))).uri.getQueryParameter("city")!!
        AppGeocoder(*if (demo) arrayOf(address(city)) else emptyArray()).use {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            repeat(STEPS) { step ->
                if (step == STEPS / 2 && System.getProperty("viewer") == "true") rule.onRoot().performTouchInput { click(center) }
                repeat(6) { rule.mainClock.advanceTimeByFrame(); scenario.onActivity { seen(it.window.decorView) } }
                Thread.sleep(20)
                rule.waitForIdle()
                var screen = ""
                scenario.onActivity { screen = screenOf(it.window.decorView); frames[screen] = render(it.window.decorView) }
                if (screen == "map" && System.getProperty("menu") == "true" && "map-menu" !in frames) {
                    rule.onNodeWithContentDescription(app.getString(R.string.menu)).performClick()
                    rule.waitForIdle()
                    scenario.onActivity { frames["map-menu"] = render(it.window.decorView) }
                }
            }
        }
        }
        frames.entries.forEachIndexed { i, (name, bmp) ->
            val f = File(out, "%02d-%s.png".format(i + 1, name))
            f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("saved $f")
        }
    }

    private fun screenOf(root: View): String {
        val shown = texts(root)
        val app = RuntimeEnvironment.getApplication()
        return SCREENS.firstOrNull { (id, _) -> app.getString(id) in shown }?.second ?: "loading"
    }

    private fun texts(v: View): List<String> = when (v) {
        is ViewRootForTest -> collect(v.semanticsOwner.rootSemanticsNode)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun collect(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { collect(it) }

    private fun render(v: View): Bitmap {
        val w = v.resources.displayMetrics.widthPixels
        val h = v.resources.displayMetrics.heightPixels
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, w, h)
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { bmp ->
            val canvas = Canvas(bmp)
            v.draw(canvas)
            // The app's other windows (a menu's popup) over it, where they are placed.
            for (root in windows().filter { it !== v && it.isShown }) {
                val lp = root.layoutParams as WindowManager.LayoutParams
                canvas.save()
                canvas.translate(lp.x.toFloat(), lp.y.toFloat())
                root.draw(canvas)
                canvas.restore()
            }
        }
    }

    @Suppress("UNCHECKED_CAST", "PrivateApi")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
    }

    companion object {
        private const val STEPS = 80
        private val SCREENS = listOf(
            R.string.polaroid to "viewer", R.string.perm_title to "permission", R.string.idx_title to "indexing",
            R.string.empty_none to "map-empty", R.string.all to "map",
        )
    }
}
