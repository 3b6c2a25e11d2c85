/*
 * Draws the photo map screen and links the MapLibre view to Compose state. A MapView is created
 * once inside a remembered MapFrame and receives the activity's lifecycle events. Once its map is
 * ready, each camera move updates Cam through followCamera and wakes a frame loop. A snapshotFlow
 * then recomputes the markers in MarkerEngine on every frame tick, filter change or size change,
 * and a Canvas draws them. The year and rated-only filters feed both the markers and the
 * fly-to-cluster animation, whose medoid photo sets the place title. The slider and the camera
 * share one zoom state, and camera reports are ignored for a while after a slider change.
 */
@file:Suppress("UNCHECKED_CAST")

package ru.cymeno.phototime

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocationOff
import androidx.compose.material.icons.rounded.PhotoLibrary
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.IntState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.channels.Channel
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import java.util.Locale
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.tan

/** Zoom range of the slider. */
private const val MIN_ZOOM = 2f
/**
 * The camera can report zooms outside this range. The slider thumb then clamps at an end, while
 * zoom keeps the raw value.
 */
private const val MAX_ZOOM = 18f

/**
 * The map: photo markers over a MapLibre map, the header (count, year, place), the year timeline
 * with the rated-only filter, the zoom slider, the access banners and the empty states; a tapped
 * marker opens the [Viewer]. [preview] gives the starting year and place title.
 */
@Composable
fun MapScreen(
    photos: List<Photo>,
    ratings: Map<Long, Int>,
    access: Access,
    thumbs: ThumbCache,
    thumbsLoaded: IntState,
    settings: UiSettings,
    onLoadDemo: () -> Unit,
    onRescan: () -> Unit,
    onResetIndex: () -> Unit,
    onRemoveDemo: () -> Unit,
    onChooseMore: () -> Unit,
    onRate: (Photo, Int) -> Unit,
    preview: MapPreview = MapPreview(),
) {
    val ctx = LocalContext.current
    val cs = MaterialTheme.colorScheme
    val density = LocalDensity.current.density
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // MapLibre.getInstance runs before the MapView is constructed, in the same remember block.
    // onCreate(null) is called once here; later lifecycle calls come from observeMapLifecycle.
    val frame = remember { MapLibre.getInstance(ctx); MapFrame(ctx, MapView(ctx).apply { onCreate(null) }) }
    val mapRef = remember { mutableStateOf<MapLibreMap?>(null) }
    val engine = remember { MarkerEngine(density) }
    val cam = remember { Cam() }
    // Conflated, so many trySend calls between frames collapse into one pending wake, and trySend
    // never fails for lack of room.
    val wake = remember { Channel<Unit>(Channel.CONFLATED) }
    val frameTick = remember { mutableIntStateOf(0) }
    val geo = remember { Geo(ctx) }
    val year = remember { mutableIntStateOf(preview.year ?: 0) }   // 0: all years
    val rated = remember { mutableStateOf(false) }
    val req = remember { mutableStateOf<ViewerRequest?>(null) }
    val zoom = remember { mutableStateOf(MIN_ZOOM) }
    val zoomHold = remember { mutableLongStateOf(0L) }
    val dragging = remember { mutableStateOf(false) }
    val panelPx = remember { mutableIntStateOf(0) }
    val hero = remember { mutableStateOf<Photo?>(null) }
    val place = remember { mutableStateOf(preview.city.orEmpty()) }
    // Recomputed only when one of its four keys changes. A year of 0 passes every photo.
    // Rated-only keeps photos with a rating above 0, and a missing rating counts as 0.
    val shown = remember(photos, ratings, year.intValue, rated.value) {
        photos.filter { (year.intValue == 0 || it.year == year.intValue) && (!rated.value || (ratings[it.id] ?: 0) > 0) }
    }
    // Lets the long-running snapshotFlow below read the latest list without restarting its effect.
    val shownState = rememberUpdatedState(shown)
    val mapSize = remember { mutableStateOf(IntSize.Zero) }
    val computed = remember { mutableIntStateOf(0) }
    // Photo count per year, sorted by year. For example, three photos in 2019 and one in 2021 give
    // {2019=3, 2021=1}.
    val years = remember(photos) { photos.groupingBy { it.year }.eachCount().toSortedMap() }
    val dark = isDark(settings)

    DisposableEffect(lifecycle, frame) { observeMapLifecycle(lifecycle, frame, this) }
    DisposableEffect(frame) { observeMapFrameLifecycle(lifecycle, frame, this) }
    // The async callback sets mapRef, which starts every effect keyed on the map.
    LaunchedEffect(frame) { frame.map.getMapAsync { mapRef.value = it } }
    // Restarts whenever dark mode or the map instance changes.
    LaunchedEffect(dark, mapRef.value) { StyleSwitcher(dark, mapRef).run() }
    LaunchedEffect(mapRef.value) {
        val map = mapRef.value ?: return@LaunchedEffect
        // Cam is updated before frameTick and wake, so the marker recompute they trigger sees the
        // new camera. The zoom state comes last and is skipped while a slider hold is active.
        val moved = {
            followCamera(cam, map, density)
            frameTick.intValue++
            wake.trySend(Unit)
            onZoomLevelChange(zoomHold, zoom, map.cameraPosition.zoom)
        }
        map.addOnCameraMoveListener { moved() }
        // Converts the tap to screen pixels and hit-tests the engine's markers. Returning true
        // marks the click as handled; false leaves it to the map.
        map.addOnMapClickListener { at ->
            val pt = map.projection.toScreenLocation(at)
            val hit = engine.hit(pt.x, pt.y)
            // The map frame's centre is the fallback morph origin for a photo that has no marker.
            if (hit != null) onPhotoMarkerClick(engine, frame.width / 2f, frame.height / 2f, req, hit.p)
            hit != null
        }
        // Runs once at once, so Cam and zoom match the starting camera before any move.
        moved()
    }
    LaunchedEffect(engine) { FrameTickLoop(engine, wake, frameTick).run() }
    // The markers for the next frame, after each tick, camera move, filter or size change.
    LaunchedEffect(engine) {
        // Emits when any of the three states changes. The tick's value is ignored; only its change
        // matters.
        snapshotFlow { Triple(frameTick.intValue, shownState.value, mapSize.value) }.collect { (_, sel, size) ->
            withFrameNanos { t ->
                cam.cx = size.width / 2f
                cam.cy = size.height / 2f
                engine.compute(sel, cam, size.width.toFloat(), size.height.toFloat(), cam.cx, cam.cy, t)
            }
            // The bump makes the Canvas redraw. While the engine is still animating, a new wake
            // keeps frames coming until it settles.
            computed.intValue++
            if (engine.animating) wake.trySend(Unit)
        }
    }
    // A new filter, or the first photos: fly to the main cluster of what is shown.
    LaunchedEffect(mapRef.value, photos, year.intValue, rated.value) {
        val map = mapRef.value ?: return@LaunchedEffect
        // 48 dp on every side, plus the timeline panel's height at the bottom so the cluster fits
        // above it. For example, density 2.75 gives 132 px; with a 400 px panel the bottom padding
        // is 532 px.
        val pad = (48 * density).roundToInt()
        // With nothing shown, the camera and hero stay as they were. Ratings are not a key, so
        // rating a photo never moves the camera.
        if (shown.isNotEmpty()) hero.value = flyToMainCluster(map, shown, intArrayOf(pad, pad, pad, pad + panelPx.intValue))
    }
    LaunchedEffect(hero.value) {
        val p = hero.value ?: return@LaunchedEffect
        // Geo's answer comes first. When it is null, a demo photo falls back to the city query
        // parameter of its uri, and any other photo to an empty title.
        place.value = geo.place(p.e.lat, p.e.lon) ?: if (p.isDemo) p.uri.getQueryParameter("city").orEmpty() else ""
    }

    val appearOn = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { appearOn.value = true }
    // The header and panel slide in once over 500 ms, after the first composition.
    val appear = animateFloatAsState(if (appearOn.value) 1f else 0f, tween(500), label = "appear")
    // The thumb grows to 1.3 times its size while a drag is in progress.
    val thumbScale = animateFloatAsState(if (dragging.value) 1.3f else 1f, label = "thumb")
    // Remembered once; it reads mapRef.value at call time, so it reaches a map that arrives later.
    val onZoom: (Float) -> Unit = remember {
        { z ->
            onSliderValueChange(zoomHold, zoom, z)
            mapRef.value?.moveCamera(CameraUpdateFactory.zoomTo(z.toDouble()))
        }
    }

    Box(Modifier.fillMaxSize()) {
        // The factory returns the remembered frame, so the map view is never recreated here.
        AndroidView(factory = { mapFrameFactory(frame, it) }, modifier = Modifier.fillMaxSize())
        // The measured size feeds mapSize, which is the third input of the marker snapshotFlow.
        Canvas(Modifier.fillMaxSize().onSizeChanged { mapSize.value = it }) {
            // Read so that computed frames and loaded thumbnails redraw the markers.
            computed.intValue
            thumbsLoaded.intValue
            // The ring colour is the scheme's primary colour.
            drawMarkers(engine, thumbs, cs.primary)
        }

        Column(Modifier.align(Alignment.TopStart).statusBarsPadding().padding(16.dp).graphicsLayer { slideHeaderIn(appear, this) }) {
            AnimatedContent(photosText(shown.size), label = "count") { animatedHeaderContent(cs, this, it, currentComposer, 0) }
            Row(verticalAlignment = Alignment.CenterVertically) { mapIntStateRow(year, this, currentComposer, 0) }
            AnimatedContent(place.value, label = "place") { animatedSubtitleContent(cs, this, it, currentComposer, 0) }
        }
        Row(Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box { mapStateBox(rated, this, currentComposer, 0) }
            SettingsMenu(settings, onLoadDemo, onRescan, onResetIndex, onRemoveDemo)
        }
        ZoomSlider(zoom.value, onZoom, dragging, thumbScale, cs, Modifier.align(Alignment.CenterEnd).padding(end = 16.dp))
        // The measured height becomes panelPx, the extra bottom padding for fly-to-cluster.
        Column(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding()
                .onSizeChanged { onSizeMeasured(panelPx, it) }
                .graphicsLayer { slideTimelinePanelIn(appear, this) },
        ) {
            // The timeline is left out when there are no photos; YearTimeline also needs a
            // non-empty map for its max().
            if (years.isNotEmpty()) YearTimeline(years, year, cs)
            // Hidden (not removed) while the viewer covers the map.
            AdBanner(visible = req.value == null)
        }
        // Drawn after the panel, so the banner and empty state sit over the map and the timeline.
        mapListBox(shown, cs, access, onLoadDemo, onChooseMore, year, rated, this, currentComposer, 0)

        // The viewer stays up while req is non-null. Closing clears req, then passes the activity
        // to Ads.onViewerClosed, or null when the context is not an Activity.
        req.value?.let { r ->
            Viewer(
                r, thumbs, geo, ratings, onRate,
                targetFor = { p -> markerRect(engine, p, frame.width / 2f, frame.height / 2f) },
                onClosed = { clearViewerRequest(req); Ads.onViewerClosed(ctx as? Activity) },
            )
        }
    }
}

/** Forwards the activity's lifecycle to the map view; stops when the effect leaves. */
fun observeMapLifecycle(lifecycle: Lifecycle, frame: MapFrame, scope: DisposableEffectScope): DisposableEffectResult {
    // Only start, resume, pause and stop are forwarded. onCreate was called when the frame was
    // remembered, and every other event is ignored.
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> frame.map.onStart()
            Lifecycle.Event.ON_RESUME -> frame.map.onResume()
            Lifecycle.Event.ON_PAUSE -> frame.map.onPause()
            Lifecycle.Event.ON_STOP -> frame.map.onStop()
            else -> Unit
        }
    }
    lifecycle.addObserver(observer)
    return ObserverRemoval(lifecycle, observer)
}

/** Tears the map view down when the map leaves the screen. */
fun observeMapFrameLifecycle(lifecycle: Lifecycle, frame: MapFrame, scope: DisposableEffectScope): DisposableEffectResult =
    MapFrameDisposable(scope, lifecycle, frame)

/** The map view for AndroidView: the remembered frame. */
fun mapFrameFactory(frame: MapFrame, ctx: Context): MapFrame = frame

/** Shows the map's place names in the app's language (`name:<lang>`), else in the local one. */
fun localizeLabels(style: Style) {
    // Uses the app language from Lang.current(), or the system locale when that is empty, and
    // keeps only the language subtag. Java's Locale can report Indonesian as "in", which is turned
    // into "id"; for example, "en-GB" becomes "en".
    val lang = Locale.forLanguageTag(Lang.current().ifEmpty { Locale.getDefault().toLanguageTag() }).language
        .let { if (it == "in") "id" else it }
    // Uses the localized name when a feature has one, otherwise its default name.
    val name = Expression.coalesce(Expression.get("name:$lang"), Expression.get("name"))
    for (layer in style.layers) {
        // Only symbol layers that already have a text field are changed; every other layer is left
        // alone.
        if (layer is SymbolLayer && !layer.textField.isNull) layer.setProperties(PropertyFactory.textField(name))
    }
}

/** [cam] follows the map camera: the target in Mercator units and the world's side in pixels. */
private fun followCamera(cam: Cam, map: MapLibreMap, density: Float) {
    val c = map.cameraPosition
    // With no target, cam keeps its previous values.
    val t = c.target ?: return
    // Clamped to ±85° so that tan and 1/cos stay finite in the Mercator formula.
    val lat = t.latitude.coerceIn(-85.0, 85.0) * Math.PI / 180.0
    // Longitude maps linearly to 0..1; for example, 0° gives 0.5 and 90° gives 0.75.
    cam.mx = (t.longitude + 180.0) / 360.0
    // Latitude maps to Mercator y, with 0 at the north edge and 1 at the south. For example, 0°
    // gives ln(1) = 0, so my = 0.5.
    cam.my = (1.0 - ln(tan(lat) + 1.0 / cos(lat)) / Math.PI) / 2.0
    cam.zoom = c.zoom
    // The world's side in pixels is 512 dp at zoom 0 and doubles with each zoom level. For
    // example, density 2 and zoom 3 give 512·2·8 = 8192.
    cam.k = 512.0 * density * 2.0.pow(c.zoom)
}

/**
 * Flies to the main cluster of [sel]: centred on its medoid, zoomed to fit the cluster's core
 * within the year zoom limits. Returns the medoid.
 */
internal fun flyToMainCluster(map: MapLibreMap, sel: List<Photo>, padding: IntArray): Photo {
    val main = Clusters.main(sel)
    val hero = Clusters.medoid(main)
    val b = Clusters.viewBounds(hero, main)
    // Only the zoom of the fitting camera is used; fit may be null, and yearZoom receives it as
    // is.
    val fit = map.getCameraForLatLngBounds(LatLngBounds.from(b[0], b[1], b[2], b[3]), padding)
    // Centres on the medoid rather than the centre of the bounds, animating over 900 ms.
    map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(hero.e.lat, hero.e.lon), Clusters.yearZoom(fit?.zoom)), 900)
    return hero
}

/** Markers, small ones first; the hero gets the sharper thumbnail and a ring. */
private fun DrawScope.drawMarkers(engine: MarkerEngine, thumbs: ThumbCache, ring: Color) {
    // Compared by identity (===), so only that exact item gets the sharp thumbnail and the ring.
    val hero = engine.focus
    for (c in engine.items) {
        // The hero tries the sharper circle first. Every marker falls back to the normal circle,
        // and to a plain hue-coloured disc while no image is loaded.
        val img = (if (c === hero) thumbs.circleHi(c.p) else null) ?: thumbs.circle(c.p)
        // The image size is the diameter rounded to whole pixels; for example, r = 10.4 gives 21.
        val d = (c.r * 2).roundToInt()
        if (img != null) {
            drawImage(img, dstOffset = IntOffset((c.x - c.r).roundToInt(), (c.y - c.r).roundToInt()), dstSize = IntSize(d, d))
        } else {
            drawCircle(Color.hsv(c.p.hue, .45f, .95f), c.r, Offset(c.x, c.y))
        }
        // The ring is drawn after the image, so it sits on top, with a 2 dp stroke centred on the
        // marker's edge.
        if (c === hero) drawCircle(ring, c.r, Offset(c.x, c.y), style = Stroke(2.dp.toPx()))
    }
}

/** Screen rect of a photo's marker, or a point at ([cx], [cy]) when it has none this frame. */
internal fun markerRect(engine: MarkerEngine, p: Photo, cx: Float, cy: Float): Rect =
    engine.find(p.id)?.let { Rect(Offset(it.x, it.y), it.r) } ?: Rect(Offset(cx, cy), 1f)

/**
 * Opens the viewer on a marker's photo: it pages through the markers on screen by date and morphs
 * out of the marker (or out of ([cx], [cy]) for a photo without one).
 */
fun onPhotoMarkerClick(engine: MarkerEngine, cx: Float, cy: Float, req: MutableState<in ViewerRequest?>, p: Photo) {
    // Adds the tapped photo when the engine's items lack it, then sorts by takenAt so paging runs
    // by date. The start index is the tapped photo's place after sorting.
    val list = engine.items.map { it.p }.let { if (p in it) it else it + p }.sortedBy { it.e.takenAt }
    req.value = ViewerRequest(list, list.indexOf(p), markerRect(engine, p, cx, cy))
}

/** Closes the viewer. */
fun clearViewerRequest(req: MutableState<*>) {
    (req as MutableState<Any?>).value = null
}

/** Toggles the rated-only filter. */
fun toggleRatedFilter(rated: MutableState<*>) {
    (rated as MutableState<Boolean>).value = !(rated.value as Boolean)
}

/** The header slides down into place. */
fun slideHeaderIn(appear: State<*>, layer: GraphicsLayerScope) {
    val a = appear.value as Float
    layer.alpha = a
    // Slides down from 40 dp above its place, the opposite direction of the timeline panel.
    layer.translationY = -(1f - a) * 40f * layer.density
}

/** The timeline panel slides up into place. */
fun slideTimelinePanelIn(appear: State<*>, layer: GraphicsLayerScope) {
    val a = appear.value as Float
    layer.alpha = a
    // Slides up from 60 dp below its place as a goes from 0 to 1.
    layer.translationY = (1f - a) * 60f * layer.density
}

/** The slider's thumb grows while dragged. */
fun scaleZoomThumb(scale: State<*>, layer: GraphicsLayerScope) {
    // Both axes use the same animated value, so the thumb stays round.
    layer.scaleX = scale.value as Float
    layer.scaleY = scale.value as Float
}

/** The photo count over the titles. */
fun animatedHeaderContent(cs: ColorScheme, scope: AnimatedContentScope, text: String, composer: Composer, changed: Int) =
    runComposable(composer, changed) { Text(text, style = MaterialTheme.typography.labelLarge, color = cs.onSurfaceVariant) }

/** The year, or "all". */
fun animatedTitleContent(cs: ColorScheme, scope: AnimatedContentScope, text: String, composer: Composer, changed: Int) =
    runComposable(composer, changed) { Text(text, style = MaterialTheme.typography.headlineMedium, color = cs.onSurface) }

/** The place the camera flew to. */
fun animatedSubtitleContent(cs: ColorScheme, scope: AnimatedContentScope, text: String, composer: Composer, changed: Int) =
    runComposable(composer, changed) { Text(text, style = MaterialTheme.typography.titleMedium, color = cs.primary, maxLines = 1) }

/** Restart of [MapIconButton]. */
fun mapIconButtonRecompose(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    selected: Boolean,
    changed: Int,
    default: Int,
    composer: Composer,
    ignored: Int,
) = runComposable(composer, changed or 1) { MapIconButton(icon, description, onClick, selected) }

/** A round button over the map, filled while [selected]. */
@Composable
fun MapIconButton(icon: ImageVector, description: String, onClick: () -> Unit, selected: Boolean = false) {
    val cs = MaterialTheme.colorScheme
    Surface(
        onClick = onClick,
        shape = CircleShape,
        color = if (selected) cs.primary else cs.surface,
        contentColor = if (selected) cs.onPrimary else cs.onSurface,
        shadowElevation = 3.dp,
        modifier = Modifier.size(44.dp),
    ) {
        // The description becomes the icon's accessibility label.
        Box(contentAlignment = Alignment.Center) { Icon(icon, description) }
    }
}

/** The years as equal cells after "all"; tap or drag selects. */
@Composable
private fun YearTimeline(years: Map<Int, Int>, year: MutableIntState, cs: ColorScheme) {
    // Index 0 holds the sentinel 0 for "all", followed by the years in ascending order. Held as
    // updated state so the remembered pointer handlers always read the current list.
    val ys = rememberUpdatedState(listOf(0L) + years.keys.map { it.toLong() })
    // Updated state for the same reason: the handlers are remembered once but must call the
    // current lambda.
    val sel = rememberUpdatedState<(Long) -> Unit> { onIndexChange(year, it.toInt()) }
    val all = stringResource(R.string.all)
    // The largest count. The caller shows the timeline only for a non-empty map, so max() does not
    // throw here.
    val most = years.values.max()
    Surface(color = cs.surface.copy(alpha = .92f), shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)) {
        // Both handlers are keyed on Unit and never restarted; they depend on the two updated
        // states above.
        Row(
            Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 8.dp, vertical = 8.dp)
                .pointerInput(Unit, remember { TimelineTapHandler(ys, sel) })
                .pointerInput(Unit, remember { TimelineDragHandler(ys, sel) }),
        ) {
            for (y in ys.value) {
                // The "all" cell is selected when year holds 0.
                val on = y.toInt() == year.intValue
                val color = if (on) cs.primary else cs.onSurfaceVariant
                Column(Modifier.weight(1f).fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Bottom) {
                    // n is null for the "all" cell, so it gets no bar.
                    val n = years[y.toInt()]
                    if (n != null) {
                        // The bar is scaled to the busiest year, at most 26 dp and at least 2 dp.
                        // For example, 3 of most 12 gives 6.5 dp, and 1 of most 100 gives 0.26,
                        // raised to 2 dp.
                        Box(Modifier.width(6.dp).height((26f * n / most).coerceAtLeast(2f).dp).background(color, RoundedCornerShape(3.dp)))
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(if (y == 0L) all else y.toString(), fontSize = 10.sp, maxLines = 1, color = color)
                }
            }
        }
    }
}

/** The vertical zoom slider: the top is the closest zoom; drag or tap sets it. */
@Composable
private fun ZoomSlider(zoom: Float, onZoom: (Float) -> Unit, dragging: MutableState<Boolean>, thumbScale: State<Float>, cs: ColorScheme, modifier: Modifier) {
    // Position on the slider from 0 to 1; for example, zoom 10 gives (10 − 2) / 16 = 0.5.
    val f = ((zoom - MIN_ZOOM) / (MAX_ZOOM - MIN_ZOOM)).coerceIn(0f, 1f)
    Box(
        modifier.size(36.dp, 220.dp).background(cs.surface.copy(alpha = .85f), RoundedCornerShape(18.dp))
            .semantics { progressBarRangeInfo = ProgressBarRangeInfo(zoom, MIN_ZOOM..MAX_ZOOM) }
            .pointerInput(Unit, remember { ZoomTapHandler(onZoom, MIN_ZOOM, MAX_ZOOM) })
            .pointerInput(Unit, remember { ZoomDragHandler(dragging, onZoom, MIN_ZOOM, MAX_ZOOM) }),
    ) {
        Box(Modifier.align(Alignment.Center).width(4.dp).fillMaxHeight().padding(vertical = 18.dp).background(cs.outlineVariant))
        // The thumb travels 184 dp: 4 dp from the top at the maximum zoom, and 188 dp at the
        // minimum. For example, f = 0.5 gives 96 dp.
        Box(
            Modifier.align(Alignment.TopCenter).offset(y = 4.dp + (212 - 28).dp * (1f - f)).size(28.dp)
                .graphicsLayer { scaleZoomThumb(thumbScale, this) }.background(cs.primary, CircleShape),
        )
    }
}

/** Tap on the zoom slider: the top gives maxZ, the bottom minZ. */
fun onZoomSliderTap(onZoom: (Float) -> Unit, minZ: Float, scope: PointerInputScope, maxZ: Float, p: Offset) {
    val h = scope.size.height
    // The y position is inverted, so the top gives maxZ. For example, h = 600 px and y = 150 give
    // 0.75, so the zoom is 2 + 16·0.75 = 14.
    onZoom(minZ + (maxZ - minZ) * (1f - (p.y / h).coerceIn(0f, 1f)))
}

/** The slider drag ended. */
fun onZoomSliderDragEnd(dragging: MutableState<*>) {
    (dragging as MutableState<Boolean>).value = false
}

/** The slider drag was cancelled. */
fun onZoomSliderDragCancel(dragging: MutableState<*>) {
    (dragging as MutableState<Boolean>).value = false
}

/** A zoom from the slider: shown at once, and the camera's own zoom is ignored for a moment. */
fun onSliderValueChange(holdUntil: MutableLongState, zoom: MutableState<in Float>, z: Float) {
    // The hold is set before the value, so the camera moves that this zoom causes do not overwrite
    // it.
    holdCameraZoom(holdUntil)
    zoom.value = z
}

/** The camera's zoom, unless the slider was just moved. */
fun onZoomLevelChange(holdUntil: MutableLongState, zoom: MutableState<in Float>, z: Double) {
    // Camera zooms reach the state only once the uptime has passed the hold time.
    if (SystemClock.uptimeMillis() >= holdUntil.longValue) zoom.value = z.toFloat()
}

/** Keeps a measured height. */
fun onSizeMeasured(height: MutableIntState, size: IntSize) {
    // In pixels; MapScreen adds it to the bottom padding of the cluster fit.
    height.intValue = size.height
}

/** Selects an index (a year; 0 for all). */
fun onIndexChange(state: MutableIntState, index: Int) {
    state.intValue = index
}

/** Timeline drag start: selects the sample under the pointer. */
fun onTimelineOffsetStart(ys: State<*>, sel: State<*>, scope: PointerInputScope, p: Offset) = pickTimeline(ys, sel, scope, p.x)

/** Timeline tap: the same mapping. */
fun onTimelineOffsetEnd(ys: State<*>, sel: State<*>, scope: PointerInputScope, p: Offset) = pickTimeline(ys, sel, scope, p.x)

/** Timeline drag: follows the pointer. */
fun onTimelineDrag(ys: State<*>, sel: State<*>, scope: PointerInputScope, change: PointerInputChange, drag: Offset) =
    pickTimeline(ys, sel, scope, change.position.x)

/**
 * Over the map: the access banner and, when nothing is shown, the empty state: load the demo
 * photos into an empty library, or reset the filters ([year], [rated]) that hide everything.
 */
fun mapListBox(
    list: List<*>,
    cs: ColorScheme,
    access: Access,
    onLoadDemo: Function0<*>,
    onChooseMore: Function0<*>,
    year: MutableIntState,
    rated: MutableState<*>,
    scope: BoxScope,
    composer: Composer,
    changed: Int,
) = runComposable(composer, changed) {
    val ctx = LocalContext.current
    with(scope) {
        // The banner shows for partial photo access, or when location access is missing.
        if (access.partial || !access.location) {
            // With partial access the button asks again through onChooseMore; otherwise it opens
            // the system settings.
            val action = if (access.partial) { { invokeAction(onChooseMore); Unit } } else { { openAppSettings(ctx) } }
            // Placed 120 dp below the status bar, under the header.
            Box(Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 120.dp)) {
                accessBannerContent(access, cs, action, currentComposer, 0)
            }
        }
        if (list.isEmpty()) {
            // Filtered means a year other than 0, or rated-only set to true. Comparing with ==
            // true works on the star-projected state.
            val filtered = year.intValue != 0 || rated.value == true
            Surface(Modifier.align(Alignment.Center).widthIn(max = 320.dp).padding(24.dp), shape = RoundedCornerShape(20.dp), color = cs.surface, shadowElevation = 4.dp) {
                Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(if (filtered) R.string.empty_filter else R.string.empty_none), color = cs.onSurface)
                    Spacer(Modifier.height(16.dp))
                    if (filtered) {
                        // Passes 0, the all-years value, together with the rated state.
                        Button(
                            onClick = { selectYearAndClearRated(rated, year, 0) },
                            content = `ComposableSingletons$MapScreenKt`.resetFiltersLabel,
                        )
                    } else {
                        // Shown only when there are no filters, so the library itself is empty.
                        Button(onClick = { invokeCallback(onLoadDemo) }, content = `ComposableSingletons$MapScreenKt`.loadDemoLabel)
                    }
                }
            }
        }
    }
}

/** The access banner: what is missing, and the button that fixes it. */
fun accessBannerContent(access: Access, cs: ColorScheme, action: () -> Unit, composer: Composer, changed: Int) = runComposable(composer, changed) {
    Surface(Modifier.padding(horizontal = 16.dp), shape = RoundedCornerShape(16.dp), color = cs.secondaryContainer, shadowElevation = 2.dp) {
        Row(Modifier.padding(start = 16.dp, end = 8.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            mapAccessRow(access, this, currentComposer, 0)
            // Partial access gets the "choose more" action; missing location access gets the
            // open-settings label.
            if (access.partial) {
                val more = stringResource(R.string.choose_more)
                TextButton(onClick = action) { Text(more, color = cs.primary) }
            } else {
                TextButton(onClick = action, content = `ComposableSingletons$MapScreenKt`.openSettingsLabel)
            }
        }
    }
}

/** The banner's icon and text: only some photos shared, or their locations hidden. */
fun mapAccessRow(access: Access, scope: RowScope, composer: Composer, changed: Int) = runComposable(composer, changed) {
    val cs = MaterialTheme.colorScheme
    // The icon is decorative; the text next to it carries the message.
    Icon(if (access.partial) Icons.Rounded.PhotoLibrary else Icons.Rounded.LocationOff, null, tint = cs.onSecondaryContainer)
    Spacer(Modifier.width(12.dp))
    // weight(1f) comes from the row scope, so the text takes the remaining width and pushes the
    // button to the end.
    Text(
        stringResource(if (access.partial) R.string.partial_access else R.string.no_location_access),
        with(scope) { Modifier.weight(1f) },
        color = cs.onSecondaryContainer,
        style = MaterialTheme.typography.bodyMedium,
    )
}
