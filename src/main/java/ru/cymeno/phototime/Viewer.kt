package ru.cymeno.phototime

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val scrim = Color(0x59000000)

/** Bottom action bar: interactive 1–5 star row + a "share as polaroid" button. */
@Composable
fun ActionBar(stars: Int, onStars: (Int) -> Unit, onShare: () -> Unit) {
    val measurer = rememberTextMeasurer()
    val lb = MaterialTheme.typography.labelLarge
    val sw = LocalDensity.current
    BoxWithConstraints(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
        val shareLabel = stringResource(R.string.polaroid)
        // The label is measured up front so the layout can be chosen before composing either part.
        val shareW = with(sw) { measurer.measure(shareLabel, lb, maxLines = 1).size.width.toDp() }
        // stars and share button side by side only if both fit; stacked otherwise
        val wide = 38.dp * 5 + 12.dp + (20.dp + 8.dp + shareW + 36.dp) + 12.dp <= maxWidth

        // Rating row — stars spring back to full size when filled, shrink and fade when off.
        val rating: @Composable () -> Unit = { ratingRow(stars, onStars, currentComposer, 0) }
        val share: @Composable () -> Unit = { sharePill(onShare, shareLabel, lb, currentComposer, 0) }
        if (wide) Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            rating(); Spacer(Modifier.weight(1f)); share()
        } else Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            rating(); share()
        }
    }
}

/** The action bar's rating row: 1–5 stars; tapping the star that matches the rating clears it. */
fun ratingRow(stars: Int, onStars: (Int) -> Unit, composer: Composer, changed: Int) = runComposable(composer, changed) {
    Row(
        Modifier.clip(RoundedCornerShape(50)).background(scrim, RectangleShape).padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(5) { i ->
            val r = i + 1
            val selected = r <= stars
            val ss = animateFloatAsState(if (selected) 1f else .82f, spring(dampingRatio = .2f, stiffness = 1500f), label = "st$r")
            val tint by animateColorAsState(if (selected) Color(0xFFFFC23D) else Color.White.copy(.38f), label = "sc$r")
            // Tapping the star that matches the current rating clears it to 0.
            Box(Modifier.size(38.dp).clip(CircleShape).clickable { onStars(if (stars == r) 0 else r) }, contentAlignment = Alignment.Center) {
                Icon(Icons.Rounded.Star, stringResource(R.string.rating_n, r), Modifier.size(26.dp).graphicsLayer { starSpringLayer(ss, this) }, tint = tint)
            }
        }
    }
}

/** A star's spring: full size when filled. */
fun starSpringLayer(ss: State<*>, layer: GraphicsLayerScope) = with(layer) { scaleX = ss.value as Float; scaleY = ss.value as Float }

/** The action bar's "share as polaroid" pill. */
fun sharePill(onShare: () -> Unit, shareLabel: String, lb: TextStyle, composer: Composer, changed: Int) = runComposable(composer, changed) {
    val src = remember { MutableInteractionSource() }
    // A filled, high-contrast white "share as polaroid" pill.
    Row(
        Modifier
            .height(46.dp)
            .bouncy(src)
            .clip(RoundedCornerShape(50))
            .background(Color.White, RectangleShape)
            .clickable(interactionSource = src, indication = ripple(), onClick = onShare)
            .padding(horizontal = 18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val dark = Color(0xFF1C1B1F)
        Icon(UiIcons.Share, null, Modifier.size(20.dp), tint = dark)
        Spacer(Modifier.width(8.dp))
        Text(shareLabel, color = dark, softWrap = false, maxLines = 1, style = lb)
    }
}

/** The generated demo photo: a soft duotone gradient + a sun and a mountain, with
 *  the place name and year. Stands in for a real photo when the demo gallery is active. */
@Composable
private fun DemoPhoto(photo: Photo, modifier: Modifier, showLabel: Boolean) {
    val baseColor = Color.hsv(photo.hue, .40f, .95f)
    val accent = Color.hsv((photo.hue + 40f) % 360f, .65f, .65f)
    val place = remember(photo.id) { photo.uri.getQueryParameter("city").orEmpty() }
    Box(modifier, contentAlignment = Alignment.Center) {
        // with the label the picture keeps the photo's aspect ratio, otherwise it fills the slot
        Box(
            if (showLabel) Modifier.fillMaxWidth().aspectRatio(photo.e.width.toFloat() / photo.e.height)
            else Modifier.fillMaxSize(),
        ) {
            Canvas(Modifier.fillMaxSize()) {
                drawRect(Brush.linearGradient(listOf(baseColor, accent), start = Offset.Zero, end = Offset(size.width, size.height)))
                drawCircle(Color(0x55FFFFFF), radius = size.minDimension * .12f, center = Offset(size.width * .72f, size.height * .28f))
                val mtn = Path().apply {
                    moveTo(0f, size.height)
                    lineTo(size.width * .35f, size.height * .55f); lineTo(size.width * .6f, size.height * .78f)
                    lineTo(size.width * .82f, size.height * .60f); lineTo(size.width, size.height * .75f); lineTo(size.width, size.height); close()
                }
                drawPath(mtn, Color(0x55000000))
            }
            if (showLabel) Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(place, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text("${photo.year} · ${stringResource(R.string.demo_tag)}", color = Color(0xDDFFFFFF), fontSize = 16.sp)
            }
        }
    }
}

/** Restart of [DemoPhoto]. */
fun recomposeDemoPhoto(photo: Photo, modifier: Modifier, showLabel: Boolean, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { DemoPhoto(photo, modifier, showLabel) }

/**
 * Draws a photo with Coil, showing the cached square thumbnail as a placeholder
 * while the real image loads. [thumb] loads a small 160 px version without a
 * crossfade, for thumbnails. The generated demo photo is vector art Coil can't
 * read by URI, so it's drawn in pure Compose ([DemoPhoto]).
 */
@Composable
fun PhotoImage(
    p: Photo,
    thumbs: ThumbCache,
    modifier: Modifier,
    scale: ContentScale,
    thumb: Boolean = false,
) {
    if (p.isDemo) {
        // Only the fullscreen page (Fit) shows the label; thumbnails and the hero (Crop) show just
        // the art.
        DemoPhoto(p, modifier, showLabel = scale == ContentScale.Fit); return
    }
    val context = LocalContext.current
    // Remembered per photo. A null thumbnail means no placeholder.
    val square = remember(p.id) { thumbs.squareImage(p)?.let { BitmapPainter(it) } }
    // Keyed on thumb too, so the same photo gets separate small and full requests.
    val request = remember(p.id, thumb) {
        ImageRequest.Builder(context)
            .data(p.uri)               // content URI — Coil resolves + decodes it
            .apply { if (thumb) size(160) }
            .crossfade(if (thumb) 0 else 100)
            .build()
    }
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier,
        placeholder = square,
        contentScale = scale,
    )
}

/** Restart of [PhotoImage] after its early return (the demo photo). */
fun recomposePhoto(p: Photo, thumbs: ThumbCache, modifier: Modifier, scale: ContentScale, thumb: Boolean, changed: Int, default: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { PhotoImage(p, thumbs, modifier, scale, thumb) }

/** Restart of [PhotoImage] at its end: the same call. */
fun recomposePhotoThumb(p: Photo, thumbs: ThumbCache, modifier: Modifier, scale: ContentScale, thumb: Boolean, changed: Int, default: Int, composer: Composer, ignored: Int) =
    recomposePhoto(p, thumbs, modifier, scale, thumb, changed, default, composer, ignored)

/** Restart of [RoundScrimButton]. */
@Suppress("UNCHECKED_CAST")
fun recomposeViewerContent(onClick: () -> Unit, content: Function2<Composer, Int, Unit>, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { RoundScrimButton(onClick, content as @Composable () -> Unit) }

@Composable
private fun RoundScrimButton(onClick: () -> Unit, content: @Composable () -> Unit) {
    val bs = remember { MutableInteractionSource() }
    Box(
        Modifier.size(48.dp).bouncy(bs).clip(CircleShape).background(scrim, RectangleShape)
            .clickable(interactionSource = bs, indication = ripple(), onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { content() }
}

/** Bottom thumbnail strip: the current photo highlighted, a tap pages to it. */
@Composable
private fun ThumbStrip(photos: List<Photo>, current: Int, thumbs: ThumbCache, ratings: Map<Long, Int>, modifier: Modifier, onClick: (Int) -> Unit) {
    // Starting three items before the current one leaves it a few thumbs in from the left; max
    // stops a negative index.
    val ls = rememberLazyListState(initialFirstVisibleItemIndex = max(0, current - 3))
    // keep the current thumb in view, a few items in from the left edge
    LaunchedEffect(current) {
        ls.animateScrollToItem(max(0, current - 3))
    }
    LazyRow(
        modifier.fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xA6000000))))
            .navigationBarsPadding()
            .padding(top = 6.dp, bottom = 14.dp),
        state = ls, contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        // Keyed by id so each item's animated size stays with its photo.
        items(photos.size, key = ViewerThumbStripKey(::thumbKey, photos), contentType = ViewerThumbStripContentType(photos)) { i ->
            ThumbStripItem(photos, current, onClick, thumbs, ratings)(this, i)
        }
    }
}

/** A thumbnail's key: its photo's id. */
fun thumbKey(i: Int, p: Photo): Any = p.id

/** Restart of [ThumbStrip]. */
@Suppress("UNCHECKED_CAST")
fun recomposeThumbStrip(photos: List<*>, current: Int, thumbs: ThumbCache, ratings: Map<*, *>, modifier: Modifier, onClick: (Any?) -> Unit, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { ThumbStrip(photos as List<Photo>, current, thumbs, ratings as Map<Long, Int>, modifier, onClick) }

/** Top info bar over a soft dark gradient: back button, place name (or the
 *  coordinates until one is known) and the date/time the photo was taken. */
@Composable
private fun TopInfo(page: Photo, geo: Geo, modifier: Modifier, onBack: () -> Unit) {
    val shadow = Shadow(Color(0x99000000), Offset(0f, 1f), blurRadius = 8f)
    // Starts from the cached name so a known place shows without flashing coordinates, on each
    // photo paged to. The demo city is the fallback when geocoding returns nothing.
    val place by produceState(initialValue = geo.cached(page.e.lat, page.e.lon), page.id) {
        value = geo.cached(page.e.lat, page.e.lon)
        value = geo.place(page.e.lat, page.e.lon)
            ?: if (page.isDemo) page.uri.getQueryParameter("city") else null
    }
    Box(
        // a soft dark vertical gradient so the overlay text reads against any photo
        modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(Color(0x8C000000), Color.Transparent))).statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Box(Modifier.align(Alignment.CenterStart)) { RoundScrimButton(onBack, `ComposableSingletons$ViewerKt`.backIcon) }
        Column(Modifier.align(Alignment.Center).padding(horizontal = 60.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            AnimatedContent(
                targetState = place ?: String.format(Locale.US, "%.4f, %.4f", page.e.lat, page.e.lon), // swap (don't pop) once the lookup lands
                transitionSpec = { ContentTransform(fadeIn(), fadeOut()) },
                label = "pl",
            ) { animatedTextContent(shadow, this, it, currentComposer, 0) }
            Text(Lang.dateTime(page.e.takenAt, currentLocale()), style = MaterialTheme.typography.labelMedium.copy(
                color = Color(0xE6FFFFFF), shadow = shadow))
        }
    }
}

/** The place line of the top bar. */
fun animatedTextContent(shadow: Shadow, scope: AnimatedContentScope, text: String, composer: Composer, changed: Int) = runComposable(composer, changed) {
    Text(
        text,
        style = MaterialTheme.typography.titleMedium.copy(color = Color.White, shadow = shadow), maxLines = 1,
    )
}

/**
 * Fullscreen photo pager that morphs out of, and back into, the tapped thumbnail.
 *
 * @param targetFor screen rect (px) of a photo's thumbnail, where the close morph ends.
 * @param onClosed called once the close animation finishes.
 */
@Composable
fun Viewer(req: ViewerRequest, thumbs: ThumbCache, geo: Geo, ratings: Map<Long, Int>, onRate: (Photo, Int) -> Unit, targetFor: (Photo) -> Rect, onClosed: () -> Unit) {
    val shareState = remember { mutableStateOf<Photo?>(null) }  // non-null → show the polaroid-share sheet
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current.density
    val containerSize = remember { mutableStateOf(IntSize.Zero) }
    val progress = remember { Animatable(0f) }                 // 0 = thumb, 1 = fullscreen
    val phase = remember { mutableStateOf(Phase.Opening) }
    // Replaced by the current page's thumbnail rect when closing.
    val originRect = remember { mutableStateOf(req.src) }      // thumbnail rect the hero morphs from / back into
    val heroRect = remember { mutableStateOf<Rect?>(null) }    // fullscreen rect the hero morphs to / from
    val targetPhoto = remember { mutableStateOf(req.list[req.index]) }
    val pager = rememberPagerState(initialPage = req.index, pageCount = { viewerPageCount(req) })
    // How far the drag-to-dismiss gesture has pulled the page, in pixels (down = +).
    val dragY = remember { mutableFloatStateOf(0f) }
    // Whether the current page is pinch-zoomed in; paging and dismiss are off meanwhile.
    val zoomed = remember { mutableStateOf(false) }
    // Overlay (info bar, action bar, thumb strip) visibility, toggled by a tap on the photo.
    val chromeShown = remember { mutableStateOf(true) }
    val spec = spring<Float>(dampingRatio = .82f, stiffness = 420f)

    // Entry animation: thumb rect → fullscreen.
    LaunchedEffect(containerSize.value) {
        // Size is zero until the first layout. Once past Opening, later size changes must not
        // replay the entry.
        if (containerSize.value == IntSize.Zero || phase.value != Phase.Opening) return@LaunchedEffect
        heroRect.value = fitRect(targetPhoto.value, containerSize.value.width.toFloat(), containerSize.value.height.toFloat())
        progress.animateTo(1f, spec)
        phase.value = Phase.Open
    }

    // device back retraces the morph
    BackHandler { closeOnDeviceBack(req, pager, targetFor, scope, phase, containerSize, dragY, heroRect, targetPhoto, originRect, progress, onClosed) }

    // The first size report starts the entry animation.
    Box(Modifier.fillMaxSize().onSizeChanged { containerSize.value = it }) {
        val p = progress.value
        // background dim: fades out with the dismiss drag when open, follows the morph otherwise
        val bgAlpha = when (phase.value) {
            // The dim reaches 0 after a drag of 60% of the height (1200 px on a 2000 px screen).
            // The max(1f, …) guards the pre-layout zero height.
            Phase.Open -> (1f - dragY.floatValue / max(1f, containerSize.value.height * .6f)).coerceIn(0f, 1f)
            else -> p.coerceIn(0f, 1f)
        }
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = bgAlpha))
                .pointerInput(Unit) { ViewerTapHandler(this) },   // swallow taps so they don't reach what's behind
        )

        if (phase.value != Phase.Open) {                                    // Opening/Closing: the hero morphs between rects
            heroRect.value?.let { hero ->
                val from = originRect.value
                val r = Rect(
                    lerp(from.left, hero.left, p), lerp(from.top, hero.top, p),
                    lerp(from.right, hero.right, p), lerp(from.bottom, hero.bottom, p),
                )
                // round like the thumbnail at the start, square at full size
                val cornerPx = (min(from.width, from.height) / 2f * (1f - p)).coerceAtLeast(0f)
                Box(
                    Modifier.offset { heroOffset(r, this) }
                        .size(
                            with(LocalDensity.current) { r.width.coerceAtLeast(1f).toDp() },
                            with(LocalDensity.current) { r.height.coerceAtLeast(1f).toDp() },
                        )
                        .clip(RoundedCornerShape(cornerPx)),
                ) {
                    PhotoImage(targetPhoto.value, thumbs, Modifier.fillMaxSize(), ContentScale.Crop)
                }
            }
        } else {                                                            // Open: paged viewer
            HorizontalPager(
                state = pager,
                modifier = Modifier.fillMaxSize()
                    // follow the dismiss drag: move down and shrink a little
                    .graphicsLayer { dismissDragLayer(dragY, containerSize, this) }
                    .pointerInput(zoomed.value) {
                        // Keyed on zoomed, so this restarts. While zoomed no dismiss detector is
                        // installed and vertical drags reach ZoomablePage's pan.
                        if (zoomed.value) return@pointerInput
                        // drag down to dismiss; a short drag springs back
                        detectVerticalDragGestures(
                            onDragEnd = {
                                if (dragY.floatValue > 80 * density) closeViewer(req, pager, targetFor, scope, phase, containerSize, dragY, heroRect, targetPhoto, originRect, progress, onClosed)
                                else scope.launch { settleDragDefault(dragY) }
                            },
                            onDragCancel = {
                                scope.launch { settleDragDefault(dragY) }
                            },
                        ) { change, dy -> dragChanged(dragY, change, dy) }
                    },
                beyondViewportPageCount = 1,
                userScrollEnabled = !zoomed.value,
            ) { index -> pagerPage(req, thumbs, pager, zoomed, chromeShown, this, index, currentComposer, 0) }
        }

        // chrome fades in once fully open, fades out with the dismiss drag or on a tap.
        val chromeState = animateFloatAsState(
            when (phase.value) {
                // Fades to 0 at the same 80 dp drag that triggers dismissal. During the morph it
                // appears only after p = .6 (p = .8 gives .5).
                Phase.Open -> if (chromeShown.value) (1f - dragY.floatValue / (80 * density)).coerceIn(0f, 1f) else 0f
                else -> ((p - .6f) / .4f).coerceIn(0f, 1f)
            },
            spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 400f),
            label = "ch",
        )
        val chrome by chromeState
        // Skips composing the overlay once it is practically invisible, since the spring only
        // approaches 0.
        if (chrome > .01f) {
            // --- slim top info bar: place name + date/time ---
            val cur = req.list[if (phase.value == Phase.Open) pager.currentPage else req.list.indexOf(targetPhoto.value).coerceAtLeast(0)]
            TopInfo(cur, geo, Modifier.align(Alignment.TopCenter).graphicsLayer { topBarChromeLayer(chromeState, this) }, onBack = {
                closeOnBackButton(req, pager, targetFor, scope, phase, containerSize, dragY, heroRect, targetPhoto, originRect, progress, onClosed)
            })
            // --- one-touch rating row + "share as polaroid" + thumbnail strip ---
            Column(
                Modifier.align(Alignment.BottomCenter).graphicsLayer { bottomBarChromeLayer(chromeState, this) },
            ) {
                val stars = ratings[cur.id] ?: 0
                ActionBar(stars, { rateCurrentPhoto(onRate, cur, it) }, {
                    shareState.value = cur
                })
                ThumbStrip(req.list, pager.currentPage, thumbs, ratings, Modifier) { scrollToThumbPage(scope, pager, it) }
            }
        }

        // Share-as-polaroid sheet — opened by the action bar's share button.
        shareState.value?.let { sp ->
            PolaroidSheet(sp, geo, ratings[sp.id] ?: 0) { closePolaroidSheet(shareState) }
        }
    }
}

/**
 * Closes the viewer: morphs the page shown now back into its thumbnail ([targetFor]), then calls
 * [onClosed]. The states are the viewer's: phase, container size, hero rect, target photo and
 * origin rect.
 */
@Suppress("UNCHECKED_CAST")
fun closeViewer(
    req: ViewerRequest, pager: PagerState, targetFor: Function1<*, *>, scope: CoroutineScope,
    phase: MutableState<*>, containerSize: MutableState<*>, dragY: MutableFloatState, heroRect: MutableState<*>,
    targetPhoto: MutableState<*>, originRect: MutableState<*>, progress: Animatable<*, *>, onClosed: Function0<*>,
) {
    val phase = phase as MutableState<Phase>
    val containerSize = containerSize as MutableState<IntSize>
    val heroRect = heroRect as MutableState<Rect?>
    val targetPhoto = targetPhoto as MutableState<Photo>
    val originRect = originRect as MutableState<Rect>
    val targetFor = targetFor as (Photo) -> Rect
    val progress = progress as Animatable<Float, AnimationVector1D>
    // A second close (back pressed during the morph, or a drag end plus back) is ignored.
    // Before the first layout there is no rect to morph from.
    if (phase.value == Phase.Closing || containerSize.value == IntSize.Zero) return
    val cur = req.list[pager.currentPage]
    val w = containerSize.value.width
    val h = containerSize.value.height
    val fr = fitRect(cur, w.toFloat(), h.toFloat())
    // the page as currently shown: scaled about the centre by the drag, then moved down by it
    val vs = 1f - (dragY.floatValue / h).coerceIn(0f, 1f) * .35f
    val sx = w / 2f; val sy = h / 2f
    heroRect.value = Rect(
        left = (fr.left - sx) * vs + sx, top = (fr.top - sy) * vs + sy + dragY.floatValue,
        right = (fr.right - sx) * vs + sx, bottom = (fr.bottom - sy) * vs + sy + dragY.floatValue,
    )
    targetPhoto.value = cur
    // Closes into the thumbnail of the page shown now, which can differ from the one that was
    // opened.
    originRect.value = targetFor(cur)
    phase.value = Phase.Closing
    scope.launch {
        // hand off from full size and morph back into the thumb
        progress.snapTo(1f)
        progress.animateTo(0f, spring(dampingRatio = .85f, stiffness = 380f))
        // Runs only after the morph completes; if this composable leaves first, the scope is
        // cancelled and it is not called.
        onClosed()
    }
}

/** Device back: retraces the morph. */
fun closeOnDeviceBack(
    req: ViewerRequest, pager: PagerState, targetFor: Function1<*, *>, scope: CoroutineScope,
    phase: MutableState<*>, containerSize: MutableState<*>, dragY: MutableFloatState, heroRect: MutableState<*>,
    targetPhoto: MutableState<*>, originRect: MutableState<*>, progress: Animatable<*, *>, onClosed: Function0<*>,
) = closeViewer(req, pager, targetFor, scope, phase, containerSize, dragY, heroRect, targetPhoto, originRect, progress, onClosed)

/** The top bar's back button: the same close. */
fun closeOnBackButton(
    req: ViewerRequest, pager: PagerState, targetFor: Function1<*, *>, scope: CoroutineScope,
    phase: MutableState<*>, containerSize: MutableState<*>, dragY: MutableFloatState, heroRect: MutableState<*>,
    targetPhoto: MutableState<*>, originRect: MutableState<*>, progress: Animatable<*, *>, onClosed: Function0<*>,
) = closeViewer(req, pager, targetFor, scope, phase, containerSize, dragY, heroRect, targetPhoto, originRect, progress, onClosed)

/** The pager's page count. */
fun viewerPageCount(req: ViewerRequest): Int = req.list.size

/** A tap on the photo shows or hides the chrome. */
@Suppress("UNCHECKED_CAST")
fun toggleChrome(chromeShown: MutableState<*>) {
    (chromeShown as MutableState<Boolean>).value = !chromeShown.value
}

/** The polaroid sheet was dismissed. */
@Suppress("UNCHECKED_CAST")
fun closePolaroidSheet(shareState: MutableState<*>) {
    (shareState as MutableState<Photo?>).value = null
}

/** A thumbnail tap pages to its photo. */
fun scrollToThumbPage(scope: CoroutineScope, pager: PagerState, page: Int) {
    scope.launch { pager.scrollToPage(page) }
}

/** Where the morphing hero sits. */
fun heroOffset(r: Rect, density: Density): IntOffset = IntOffset(r.left.roundToInt(), r.top.roundToInt())

/** The pager follows the dismiss drag: moves down and shrinks a little. */
fun dismissDragLayer(dragY: MutableFloatState, containerSize: MutableState<*>, layer: GraphicsLayerScope) = with(layer) {
    translationY = dragY.floatValue
    // max(1f, …) avoids dividing by a zero height before layout.
    val s = 1f - (dragY.floatValue / max(1f, (containerSize.value as IntSize).height.toFloat())).coerceIn(0f, 1f) * .35f
    scaleX = s; scaleY = s
}

/** The top bar fades and slides up with the chrome. */
fun topBarChromeLayer(chrome: State<*>, layer: GraphicsLayerScope) = with(layer) {
    val chrome = chrome.value as Float
    alpha = chrome; translationY = -(1f - chrome) * 40f
}

/** The bottom column fades and slides down with the chrome. */
fun bottomBarChromeLayer(chrome: State<*>, layer: GraphicsLayerScope) = with(layer) {
    val chrome = chrome.value as Float
    alpha = chrome; translationY = (1f - chrome) * 60f
}

/** The action bar's stars rate the current photo. */
@Suppress("UNCHECKED_CAST")
fun rateCurrentPhoto(onRate: Function2<*, *, *>, cur: Photo, stars: Int) {
    (onRate as (Photo, Int) -> Unit)(cur, stars)
}

/** The dismiss drag follows the finger, never above the resting place. */
fun dragChanged(dragY: MutableFloatState, change: PointerInputChange, dy: Float) {
    change.consume()
    // Dragging up never goes below 0, so the page can't be pushed above
    // its resting place.
    dragY.floatValue = (dragY.floatValue + dy).coerceAtLeast(0f)
}

/**
 * The end of a dismiss drag handed around as a plain callback: past 80 dp ([density] pixels each)
 * [onDismiss] gets the current page, short of it the page springs back. The flags, [progress] and
 * [onClosed] belong to the viewer version that hands it around; this end does not read them.
 */
fun dragRelease(
    density: Float, scope: CoroutineScope, dragY: MutableFloatState, req: ViewerRequest, pager: PagerState,
    onDismiss: (Int) -> Unit, a: MutableState<Boolean>, b: MutableState<Boolean>, c: MutableState<Boolean>,
    d: MutableState<Boolean>, e: MutableState<Boolean>, progress: Animatable<Float, AnimationVector1D>, onClosed: () -> Unit,
) {
    if (dragY.floatValue > 80 * density) onDismiss(pager.currentPage)
    else scope.launch { settleDragDefault(dragY) }
}

/** A pager page: the zoomable photo; its zoom is reported only for the current page. */
@Suppress("UNCHECKED_CAST")
fun pagerPage(
    req: ViewerRequest, thumbs: ThumbCache, pager: PagerState, zoomed: MutableState<*>, chromeShown: MutableState<*>,
    scope: PagerScope, index: Int, composer: Composer, changed: Int,
) = runComposable(composer, changed) {
    ZoomablePage(
        req.list[index], thumbs,
        onZoomChanged = { if (index == pager.currentPage) (zoomed as MutableState<Boolean>).value = it },
        onTap = { toggleChrome(chromeShown) },
    )
}

/** One page of the pager: a photo with pinch-to-zoom (1x–5x, pan once zoomed
 *  in), double-tap zoom and tap-to-toggle-chrome. [onZoomChanged] reports whether
 *  the page is currently zoomed in, so the parent can freeze its own gestures. */
@Composable
private fun ZoomablePage(p: Photo, thumbs: ThumbCache, onZoomChanged: (Boolean) -> Unit, onTap: () -> Unit) {
    val scale = remember { mutableFloatStateOf(1f) }
    val off = remember { mutableStateOf(Offset.Zero) }
    val scope = rememberCoroutineScope()
    // Keyed on the boolean, so it runs only when crossing the threshold, not on every scale frame.
    // The 1.01 margin absorbs float drift near 1.
    LaunchedEffect(scale.floatValue > 1.01f) {
        onZoomChanged(scale.floatValue > 1.01f)
    }
    val pinch = remember { PinchZoomHandler(scale, off) }
    Box(
        Modifier.fillMaxSize()
            // a tap toggles the chrome, a double tap zooms 1x ↔ 2.5x about the tapped point
            .pointerInput(Unit, remember { DoubleTapZoomHandler(scope, scale, off, onTap) })
            // two fingers pinch; one finger pans only while zoomed in
            .pointerInput(Unit) { awaitEachGesture { with(pinch) { handlePinch() } } }
            .graphicsLayer { zoomPanLayer(scale, off, this) },
    ) {
        PhotoImage(p, thumbs, Modifier.fillMaxSize(), ContentScale.Fit)
    }
}

/** The zoomable page follows its scale and pan. */
fun zoomPanLayer(scale: MutableFloatState, off: MutableState<*>, layer: GraphicsLayerScope) = with(layer) {
    val off = off.value as Offset
    scaleX = scale.floatValue; scaleY = scale.floatValue
    translationX = off.x; translationY = off.y
}

/** A single tap on the zoomable page. */
fun zoomableSingleTap(onTap: () -> Unit, offset: Offset) = onTap()

/**
 * A double tap on the zoomable page: zooms 1x ↔ 2.5x, keeping the tapped point [pos] where it is.
 */
@Suppress("UNCHECKED_CAST")
fun onZoomableDoubleTap(pointer: PointerInputScope, scope: CoroutineScope, scale: MutableFloatState, off: MutableState<*>, pos: Offset) {
    val off = off as MutableState<Offset>
    val size = pointer.size
    // Any scale above 1.01 counts as zoomed, the same cut-off PinchZoomHandler uses.
    val target = if (scale.floatValue > 1.01f) 1f else 2.5f
    val fromScale = scale.floatValue
    val fromOffset = off.value
    val toOffset =
        if (target == 1f) Offset.Zero
        else {
            val cx = size.width / 2f
            val cy = size.height / 2f
            // This keeps the tapped point fixed while scaling around the centre. For a
            // 1000×2000 view, a tap at (300, 500) with target 2.5 gives (300, 750).
            Offset((cx - pos.x) * (target - 1f), (cy - pos.y) * (target - 1f))
        }
    scope.launch {
        // Scale and offset share one t from the values captured at tap time, so they
        // move together. Damping 0.8 lets t overshoot 1 slightly.
        animate(0f, 1f, animationSpec = spring(0.8f, 400f)) { t, _ ->
            scale.floatValue = fromScale + (target - fromScale) * t
            off.value = Offset(fromOffset.x + (toOffset.x - fromOffset.x) * t, fromOffset.y + (toOffset.y - fromOffset.y) * t)
        }
    }
}

/**
 * Largest rect of the photo's aspect ratio centred in the container. E.g. 1080×2340 with a
 * 4000×3000 photo: a = 1.333 and 1080 / a = 810 ≤ 2340, giving Rect(0, 765, 1080, 1575).
 */
internal fun fitRect(p: Photo, cW: Float, cH: Float): Rect {
    // A zero width or height falls back to 4:3 instead of dividing by zero.
    val a = if (p.e.width > 0 && p.e.height > 0) p.e.width.toFloat() / p.e.height else 4f / 3f
    // Width-limited when the full-width height fits, otherwise height-limited.
    val (w0, h0) = if (cW / a <= cH) cW to (cW / a) else (cH * a) to cH
    val l0 = (cW - w0) / 2f; val t0 = (cH - h0) / 2f
    return Rect(l0, t0, l0 + w0, t0 + h0)
}
