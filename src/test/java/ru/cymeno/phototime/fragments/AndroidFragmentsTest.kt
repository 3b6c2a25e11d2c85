/*
 * Runs pieces of bundled libraries that need Android classes, under Robolectric with a plain
 * Application. The subjects are a bandwidth meter, a masonry layout manager's focus moves, the
 * retail-media ad view binder, several roles of the class EmptyNetworkObserver, and an AppSet id
 * call over a fake Play services binder. Each test builds its subject directly, sets internal
 * fields where needed, and compares the results with hand-worked values. Tests share only the
 * Application.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // Coil's internal NetworkObserver()

package ru.cymeno.phototime.fragments

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.util.Log
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.network.EmptyNetworkObserver
import coil.network.NetworkObserver
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.ConnectionCallbacks
import com.google.android.gms.common.api.internal.OnConnectionFailedListener
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.common.internal.FallbackServiceBroker
import com.google.android.gms.common.internal.GetServiceRequest
import com.google.android.gms.common.internal.IGmsCallbacks
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.internal.appset.zzd
import com.google.android.gms.internal.appset.zzp
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.gson.internal.LinkedTreeMap
import com.quarilin.ads.core.divkit.AdsDivMasonryLayoutManager
import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.Rating
import com.yandex.mobile.ads.retailmedia.CustomAssetView
import com.yandex.mobile.ads.retailmedia.OnCustomAssetClickListener
import com.yandex.mobile.ads.retailmedia.RetailMediaAdViewBinder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import yads.AdsDivBindingContext
import yads.AdsDivGalleryData
import yads.AdsDivGalleryView
import yads.FocusTargetProvider
import yads.jp
import yads.oo0
import yads.zd5
import java.io.IOException
import java.time.Duration
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

/** The library fragments that run on Android classes, under Robolectric (without the app's Application). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidFragmentsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun bandwidthMeterEstimatesPerNetworkTypeAndResetsOnChange() {
        // The assertions below read 500 000 for key 5, which is not in this map, and 1 000 000 for
        // key 3 when the map is empty.
        val ladder = mapOf(0 to 500_000L, 2 to 2_000_000L)
        val reports = mutableListOf<List<Long>>()
        fun meter(adaptive: Boolean) = oo0(null, ladder, 2000, zd5(), adaptive)
            .also { it.b.a(jp.Listener { ms, bytes, rate -> reports += listOf(ms.toLong(), bytes, rate) }) }
        val m = meter(false)
        assertEquals(listOf(0L, 500_000L, 2_000_000L, 500_000L), listOf(m.i.toLong(), m.l, m.a(2), m.a(5)))
        assertEquals(1_000_000L, oo0(null, emptyMap<Int, Long>(), 2000, zd5(), false).a(3))
        // These fields start nonzero so the checks after b(2) can see them back at 0, -1 and an
        // empty list.
        m.h = 4096; m.j = 7; m.k = 7; m.c.b.add(1); m.c.d = 0; m.c.e = 1; m.c.f = 1
        m.b(2)
        // After b(2), i reads 2 and both l and m read 2 000 000, the map's value for key 2.
        assertEquals(listOf(2L, 2_000_000L, 2_000_000L), listOf(m.i.toLong(), m.l, m.m))
        assertEquals(listOf(0L, 0L, 0L), listOf(m.h, m.j, m.k))
        assertEquals(listOf(true, -1, 0, 0), listOf(m.c.b.isEmpty(), m.c.d, m.c.e, m.c.f))
        m.b(5) // not adaptive and already set: ignored
        assertEquals(2, m.i)
        val a = meter(true)
        a.b(1) // offline: recorded, estimate kept
        assertEquals(listOf(1L, 500_000L), listOf(a.i.toLong(), a.l))
        a.b(2)
        a.f = 1; a.h = 4096
        // This moves Robolectric's SystemClock; the 250 in the last report comes from it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250))
        a.b(5)
        assertEquals(500_000L, a.l)
        // In order: m.b(2) with 4096 set gives [0, 4096, 2 000 000]. a.b(2), before a.h is set,
        // gives [0, 0, 2 000 000]. a.b(5) after 250 ms gives [250, 4096, 500 000]. a.b(1) and the
        // ignored m.b(5) add nothing.
        assertEquals(listOf(listOf(0L, 4096L, 2_000_000L), listOf(0L, 0L, 2_000_000L), listOf(250L, 4096L, 500_000L)), reports)
    }

    /**
     * Position 2 uses this item, so a search that lands there returns the inner target rather than
     * the item.
     */
    private class TargetItem(context: Context, override val focusTarget: View) : FrameLayout(context), FocusTargetProvider {
        init { addView(focusTarget) }
    }

    @Test
    fun masonryFocusSearch() {
        val rv = AdsDivGalleryView(app)
        // Two spans, as the layout comment shows; the manager built with 0 at the end intercepts
        // nothing.
        val lm = AdsDivMasonryLayoutManager(AdsDivBindingContext(), rv, AdsDivGalleryData(2), 1)
        val heights = intArrayOf(100, 40, 160, 120)
        val target = View(app).apply { isFocusable = true }
        rv.layoutManager = lm
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 4
            // Using the position as the view type lets each row get its own height and makes only
            // position 2 a TargetItem.
            override fun getItemViewType(position: Int) = position
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val item = if (viewType == 2) TargetItem(app, target) else FrameLayout(app)
                item.isFocusableInTouchMode = true
                item.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heights[viewType])
                return object : RecyclerView.ViewHolder(item) {}
            }
        }
        // With exact specs of 200×400 px, all four items, whose lowest bottom is 220, are laid
        // out, so findViewByPosition finds each.
        rv.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 200, 400)
        // Each item goes to the shorter span. Pos2 joins span1 because 40 < 100, and pos3 joins
        // span0 because 100 < 200.
        val v = (0..3).map { lm.findViewByPosition(it)!! }
        // pos0 span0 [0,100), pos1 span1 [0,40), pos2 span1 [40,200), pos3 span0 [100,220)
        assertSame(target, lm.onInterceptFocusSearch(v[0], View.FOCUS_RIGHT)) // pos2, through its FocusTargetProvider
        assertSame(v[3], lm.onInterceptFocusSearch(v[0], View.FOCUS_DOWN))
        assertSame(v[0], lm.onInterceptFocusSearch(v[0], View.FOCUS_LEFT)) // edge: holds focus
        assertNull(lm.onInterceptFocusSearch(v[0], View.FOCUS_UP)) // default search
        assertNull(lm.onInterceptFocusSearch(v[0], View.FOCUS_FORWARD))
        // From target [40,200) going left, pos0 overlaps 40..100 (60 px) and pos3 overlaps
        // 100..200 (100 px), so pos3 is chosen.
        assertSame(v[3], lm.onInterceptFocusSearch(target, View.FOCUS_LEFT)) // most overlap
        // v[0] is focused first. From it, downward adds only pos3 and upward adds nothing.
        assertTrue(v[0].requestFocus())
        val found = ArrayList<View>()
        assertTrue(lm.onAddFocusables(rv, found, View.FOCUS_DOWN, View.FOCUSABLES_ALL))
        assertEquals(listOf(v[3]), found)
        found.clear()
        assertTrue(lm.onAddFocusables(rv, found, View.FOCUS_UP, View.FOCUSABLES_ALL))
        assertTrue(found.isEmpty())
        val failed = { dir: Int -> lm.onFocusSearchFailed(v[0], dir, rv.Recycler(), RecyclerView.State()) }
        // For these three directions, the failed-search answers match the intercepted ones above:
        // null, v[0] and v[3].
        assertEquals(listOf(null, v[0], v[3]), listOf(View.FOCUS_UP, View.FOCUS_LEFT, View.FOCUS_DOWN).map(failed))
        val horizontal = AdsDivMasonryLayoutManager(AdsDivBindingContext(), rv, AdsDivGalleryData(2), 0)
        assertNull(horizontal.onInterceptFocusSearch(v[0], View.FOCUS_RIGHT))
    }

    /**
     * A plain View that also implements Rating, the type setRatingView takes.
     */
    private class StarsView(context: Context) : View(context), Rating

    @Test
    fun retailMediaBinderKeepsItsAssetViews() {
        val title = TextView(app)
        val icon = ImageView(app)
        val media = MediaView(app)
        val stars = StarsView(app)
        val listener = object : OnCustomAssetClickListener {}
        val badge = CustomAssetView("badge", View(app), listener)
        val binder = RetailMediaAdViewBinder.Builder(FrameLayout(app)).setTitleView(title).setAgeView(TextView(app))
            .setIconView(icon).setMediaView(media).setRatingView(stars).setCustomAssetViews(listOf(badge)).build()
        // The keys follow the order of the setter calls, and the custom asset is not among them.
        assertEquals(listOf("title", "age", "icon", "media", "rating"), binder.assetViews.keys.toList())
        assertSame(media, binder.mediaView)
        assertSame(title, binder.titleView)
        assertSame(icon, binder.getAssetView("icon"))
        assertSame(stars, binder.ratingView)
        assertNull(binder.bodyView)
        assertNull(binder.getAssetView("nope"))
        // A builder with no media view set gives null for mediaView.
        assertNull(RetailMediaAdViewBinder.Builder(View(app)).setCallToActionView(title).build().mediaView)
        assertEquals(listOf(badge), binder.customAssets)
        val same = CustomAssetView("badge", badge.customView, listener)
        // Equal name and view, with the same listener, give equal objects and equal hashes, while
        // a different name makes them unequal.
        assertEquals(badge, same)
        assertEquals(badge.hashCode(), same.hashCode())
        assertNotEquals(badge, CustomAssetView("logo", badge.customView, listener))
    }

    @Test
    fun emptyNetworkObserverRoles() {
        // Coil's: without ACCESS_NETWORK_STATE, Coil's NetworkObserver() falls back to the no-arg observer.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val observer = NetworkObserver(app, object : NetworkObserver.Listener {
            override fun onConnectivityChange(isOnline: Boolean) {}
        }, null)
        assertTrue(observer is EmptyNetworkObserver && observer.isOnline)
        observer.shutdown()
        // Gson's ObjectConstructor: ids 21..28 pick a collection, any other a LinkedTreeMap.
        val kinds = listOf(TreeSet::class.java, java.util.LinkedHashSet::class.java, java.util.ArrayDeque::class.java,
            java.util.ArrayList::class.java, ConcurrentSkipListMap::class.java, ConcurrentHashMap::class.java,
            TreeMap::class.java, java.util.LinkedHashMap::class.java)
        // For example, 21 gives TreeSet, 24 gives ArrayList and 28 gives LinkedHashMap.
        kinds.forEachIndexed { i, kind -> assertEquals(kind, EmptyNetworkObserver(21 + i).construct().javaClass) }
        @Suppress("UNCHECKED_CAST")
        val map = EmptyNetworkObserver(18).construct() as LinkedTreeMap<String, Any?>
        map["k"] = null; map["b"] = 1; map["a"] = 2
        // LinkedTreeMap keeps insertion order and accepts a null value, so the string lists k, b,
        // a as they were put.
        assertEquals("{k=null, b=1, a=2}", map.toString())
        // ProfileInstaller's DiagnosticsCallback: results and diagnostics are logged, except by id 7.
        val disk = IOException("disk")
        // Id 0 logs all three calls: result 1 at DEBUG, result 7 with its IOException at ERROR,
        // and diagnostic 2 at DEBUG.
        EmptyNetworkObserver(0).apply { onResultReceived(1, null); onResultReceived(7, disk); onDiagnosticReceived(2, null) }
        EmptyNetworkObserver(7).apply { onResultReceived(1, null); onDiagnosticReceived(2, null) }
        // These are all the logs for the tag in this test, so id 7's calls added none.
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(listOf("RESULT_INSTALL_SUCCESS", "RESULT_IO_EXCEPTION", "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logs.map { it.msg })
        assertEquals(listOf(Log.DEBUG, Log.ERROR, Log.DEBUG), logs.map { it.type })
        assertSame(disk, logs[1].throwable)
    }

    @Test
    fun appSetCallThroughZzo() {
        val iService = "com.google.android.gms.appset.internal.IAppSetService"
        val calls = mutableListOf<Int>()
        // Play services' AppSet service: reads the request and answers through the callback binder (zzo).
        val service = object : Binder() {
            // With a null owner, queryLocalInterface returns null, so callers go through transact,
            // and the request parcel reaches onTransact.
            init { attachInterface(null, iService) }
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface(iService)
                calls += code
                // A leading 1 comes before the request object. validateObjectHeader returns the
                // position just past that safe-parcel object, which is where the callback binder
                // follows.
                assertEquals(1, data.readInt())
                data.setDataPosition(SafeParcelReader.validateObjectHeader(data))
                val callback = data.readStrongBinder()
                reply?.writeNoException()
                val answer = Parcel.obtain()
                answer.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetIdCallback")
                // Callback code 1 carries a Status(0) and then the object built from "set-id-42"
                // and 2, each preceded by 1.
                answer.writeInt(1); Status(0).writeToParcel(answer, 0)
                answer.writeInt(1); com.google.android.gms.appset.zzc("set-id-42", 2).writeToParcel(answer, 0)
                answer.setDataPosition(0)
                // A one-way call, so no reply parcel is needed.
                callback.transact(1, answer, null, IBinder.FLAG_ONEWAY)
                answer.recycle()
                return true
            }
        }
        val broker = object : FallbackServiceBroker() {
            // The broker hands the fake service straight back as the service binder, with result
            // 0.
            override fun getService(callbacks: IGmsCallbacks, request: GetServiceRequest?) = callbacks.onPostInitComplete(0, service, android.os.Bundle())
        }
        // In Robolectric, binding to this component returns the broker, so the client's bind
        // reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.google.android.gms", "AppSetService"), broker)
        val client = zzp.zzc.zaa().buildClient(app, Looper.getMainLooper(), ClientSettings.createDefault(app), Api.ApiOptions.NO_OPTIONS,
            object : ConnectionCallbacks {
                override fun onConnected(hint: android.os.Bundle?) {}
                override fun onConnectionSuspended(cause: Int) {}
            }, OnConnectionFailedListener { }) as zzd
        // Once connected, the client asks the broker for its service. Idling the main looper runs
        // these posted steps until isConnected holds.
        client.connect(BaseGmsClient.ConnectionProgressReportCallbacks { result: ConnectionResult ->
            if (result.isSuccess) client.getRemoteService(null, emptySet())
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(client.isConnected)
        val source = TaskCompletionSource<AppSetIdInfo>()
        // accept makes exactly one call, code 1, through the client, and the callback's values
        // complete source.
        EmptyNetworkObserver(zzp(app, com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance())).accept(client, source)
        assertEquals(listOf(1), calls)
        val info = source.task.result
        assertEquals("set-id-42" to 2, info.id to info.scope)
        // AppSet's own entry reaches zzp.getAppSetIdInfo(); with no Play services here it falls back to the
        // app-scoped local id. (A merged manifest would carry the Play services version; this one does not.)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            android.os.Bundle().apply { putInt("com.google.android.gms.version", 12451000) }
        val local = AppSet.getClient(app).appSetIdInfo
        // This idles the main looper and sleeps 10 ms per round, for up to 300 rounds, until the
        // task completes.
        repeat(300) { if (!local.isComplete) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertEquals(AppSetIdInfo.SCOPE_APP, local.result.scope)
    }
}
