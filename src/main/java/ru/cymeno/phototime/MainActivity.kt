/*
 * Starts the app and runs its first screens. The activity reads the theme mode and the
 * dynamic-colour flag from the preferences file into two mutable states. rootContent wraps them in
 * UiSettings, whose callbacks update the state and also write it back. PhotoTimeApp picks the
 * colour scheme and hosts MainContent, which owns the screen state machine: Loading first, then
 * Map when the "indexed" flag is set, Indexing when read access is already granted, and Permission
 * otherwise. The permission result and each resume refresh the access and denied states. The
 * permission screen is built from plain functions run through runComposable with an explicit
 * composer, and one shared appear value staggers its header, features and buttons.
 */
package ru.cymeno.phototime

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Preferences file: the theme, dynamic colours and the "indexed" flag. */
internal const val PREFS = "phototime"

/** Точка входа: тема из настроек, затем экраны Loading → Permission / Indexing → Map. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        // If no name is stored, getString gives null, which matches no entry's name, so the mode
        // falls back to System; an unknown stored name falls back the same way.
        val mode = mutableStateOf(ThemeMode.entries.firstOrNull { it.name == prefs.getString("theme", null) } ?: ThemeMode.System)
        // Dynamic colours stay off unless true was stored explicitly.
        val dynamic = mutableStateOf(prefs.getBoolean("dynamic", false))
        Ads.init(this)
        // Both states are created once, outside composition, and handed to rootContent. The
        // callbacks in UiSettings write to these same objects, so a change recomposes the tree.
        setContent { rootContent(prefs, mode, dynamic, currentComposer, 0) }
    }

    companion object {
        /** The root content: theme settings kept in [prefs], fed to the app as [UiSettings]. */
        @Suppress("UNCHECKED_CAST")
        fun rootContent(prefs: SharedPreferences, mode: MutableState<*>, dynamic: MutableState<*>, composer: Composer, changed: Int) =
            runComposable(composer, changed) {
                // Reading mode.value and dynamic.value here subscribes this body to both states,
                // so a call to onMode or onDynamic rebuilds the settings and the themed tree. Each
                // callback sets the state first, then stores the value with apply(), which does
                // not wait for the disk write.
                val settings = UiSettings(
                    mode = mode.value as ThemeMode,
                    dynamic = dynamic.value as Boolean,
                    onMode = {
                        (mode as MutableState<ThemeMode>).value = it
                        prefs.edit().putString("theme", it.name).apply()
                    },
                    onDynamic = {
                        (dynamic as MutableState<Boolean>).value = it
                        prefs.edit().putBoolean("dynamic", it).apply()
                    },
                )
                PhotoTimeApp(settings)
            }
    }
}

/**
 * Runs composable [content] through an explicit [composer]: the form in which the holder classes
 * call a composable body.
 */
@Suppress("UNCHECKED_CAST")
internal fun runComposable(composer: Composer, changed: Int, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(composer, changed)
}

/** Restart of [PhotoTimeApp]. */
fun recomposePhotoTimeApp(settings: UiSettings, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { PhotoTimeApp(settings) }

@Composable
fun PhotoTimeApp(settings: UiSettings) {
    val dark = isDark(settings)
    val ctx = LocalContext.current
    // Device dynamic colours are used only when enabled and the system is API 31 (S) or later. For
    // example, dynamic on an API 30 device still gets the fixed darkColorScheme or
    // lightColorScheme.
    val scheme = when {
        settings.dynamic && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(ctx) else dynamicLightColorScheme(ctx)
        dark -> darkColorScheme()
        else -> lightColorScheme()
    }
    MaterialTheme(colorScheme = scheme) { MainContent(settings) }
}

/** Reloads the stored rows into the UI state. */
suspend fun reload(dao: PhotoDao, photos: MutableState<List<Photo>>, ratings: MutableState<Map<Long, Int>>) {
    // Both states are replaced wholesale, not merged. Rows from dao.all() go through the Photo
    // constructor, and the ratings map is keyed by photoId; if two rows share a photoId, associate
    // keeps the last one.
    photos.value = dao.all().map(::Photo)
    ratings.value = dao.ratings().associate { it.photoId to it.stars }
}

/** The onProgress of [startIndex]: shows the progress while the Indexing screen is up. */
fun showIndexProgress(scope: CoroutineScope, screen: MutableState<*>, progress: Indexer.Progress) {
    // публикуем в main из любого потока
    scope.launch(Dispatchers.Main) {
        // Without this guard, a progress update that lands after indexing has moved the screen on
        // (for example to Map) would replace it with Indexing again.
        if (screen.value is Screen.Indexing) {
            // обновляем прогресс, только если всё ещё показываем индексацию
            @Suppress("UNCHECKED_CAST")
            (screen as MutableState<Screen>).value = Screen.Indexing(progress)
        }
    }
}

/**
 * Owns all app-level state for this composition. Every value below is remembered, so it survives
 * recomposition but not leaving the composition. The screen value alone decides which of the four
 * screens is drawn.
 */
@Composable
private fun MainContent(settings: UiSettings) {
    val ctx = LocalContext.current
    val prefs = remember { ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE) }
    val dao = remember { AppDb.get(ctx).photos() }
    val screen = remember { mutableStateOf<Screen>(Screen.Loading) }
    val photos = remember { mutableStateOf<List<Photo>>(emptyList()) }
    val ratings = remember { mutableStateOf<Map<Long, Int>>(emptyMap()) }
    // Read once here; it is refreshed on each resume by lifecycleEffect and after every permission
    // result.
    val access = remember { mutableStateOf(Perms.access(ctx)) }
    // Set to true only by the launcher callback when read access is still missing. Cleared by a
    // later grant or by a resume that finds read access.
    val denied = remember { mutableStateOf(false) }
    // Bumped by the ThumbCache callback through countThumbLoaded. The map's marker canvas reads
    // it, so every loaded thumbnail triggers a redraw.
    val thumbsLoaded = remember { mutableIntStateOf(0) }
    val thumbs = remember { ThumbCache(ctx) { countThumbLoaded(thumbsLoaded) } }
    val scope = rememberCoroutineScope()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so the observer is registered again if the owner changes. The result
    // of lifecycleEffect is what the effect runs when it leaves.
    DisposableEffect(lifecycle) { lifecycleEffect(lifecycle, ctx, access, denied, this) }

    // Switches to Indexing with null progress before launching, so an indeterminate bar appears at
    // once. startIndex then reports through scope and screen. This is used on first launch with
    // read access, after a grant, and on rescan.
    val index = {
        screen.value = Screen.Indexing(null)
        scope.launch { startIndex(ctx, prefs, thumbs, scope, screen, dao, photos, ratings) }
    }
    // Indexed before: straight to the map; readable but never indexed: index now; else ask.
    LaunchedEffect(Unit) {
        // The indexed flag is checked first, so a library indexed earlier opens on the map even if
        // read access has since been taken away.
        when {
            prefs.getBoolean("indexed", false) -> {
                reload(dao, photos, ratings)
                screen.value = Screen.Map
            }
            Perms.hasRead(ctx) -> index()
            else -> screen.value = Screen.Permission
        }
    }
    // Every result, full or partial, re-reads access. Indexing starts only when Perms.hasRead
    // reports read access; otherwise denied switches the permission screen to its open-settings
    // form.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        access.value = Perms.access(ctx)
        if (Perms.hasRead(ctx)) {
            denied.value = false
            index()
        } else {
            denied.value = true
        }
    }

    // Indexing carries its progress inside the screen value, so it is matched by type and s.p is
    // read after the smart cast. The other branches compare by equality.
    when (val s = screen.value) {
        Screen.Loading -> LoadingScreen()
        Screen.Permission -> PermissionScreen(
            onGrant = { launcher.launch(Perms.mediaPerms()) },
            onDemo = {
                scope.launch {
                    // Inserts the demo rows and reloads them before switching to Map, so the map
                    // opens with the photos already in state. The indexed flag is not written on
                    // this path.
                    insertDemoPhotos(dao)
                    reload(dao, photos, ratings)
                    screen.value = Screen.Map
                }
            },
            denied = denied.value,
            onOpenSettings = { openAppSettings(ctx) },
        )
        is Screen.Indexing -> IndexingScreen(s.p)
        Screen.Map -> MapScreen(
            photos = photos.value,
            ratings = ratings.value,
            access = access.value,
            thumbs = thumbs,
            thumbsLoaded = thumbsLoaded,
            settings = settings,
            onRescan = { index() },
            onResetIndex = { onResetAll(scope, prefs, dao, photos, ratings, screen, thumbs) },
            onRemoveDemo = { onResetDemo(scope, prefs, dao, photos, ratings, screen) },
            onLoadDemo = {
                scope.launch {
                    // Unlike the demo path on the permission screen, this stays on Map. The new
                    // photos list restarts the map's fly-to effect.
                    insertDemoPhotos(dao)
                    reload(dao, photos, ratings)
                }
            },
            onChooseMore = { launcher.launch(Perms.mediaPerms()) },
            onRate = { p, stars -> ratePhoto(scope, ratings, dao, p, stars) },
        )
    }
}

/** A rating from the viewer: shown at once, then stored (0 removes it). */
@Suppress("UNCHECKED_CAST")
fun ratePhoto(scope: CoroutineScope, ratings: MutableState<*>, dao: PhotoDao, p: Photo, stars: Int) {
    val shown = ratings as MutableState<Map<Long, Int>>
    // The shown map is replaced, not mutated, so the state change is observed. For example, stars
    // 3 for id 7 adds 7→3, and stars 0 removes key 7. The store then runs on IO through
    // RatingUpdate; nothing here rolls back the shown value.
    shown.value = if (stars > 0) shown.value + (p.id to stars) else shown.value - p.id
    scope.launch(Dispatchers.IO, block = RatingUpdate(stars, dao, p))
}

/** Re-reads the media access after each resume: a grant may change in the system settings. */
@Suppress("UNCHECKED_CAST")
fun lifecycleEffect(
    lifecycle: Lifecycle,
    ctx: Context,
    access: MutableState<*>,
    denied: MutableState<*>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // Only ON_RESUME is handled. denied is cleared when read access is now present, but it is
    // never set here.
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            (access as MutableState<Access>).value = Perms.access(ctx)
            if (Perms.hasRead(ctx)) (denied as MutableState<Boolean>).value = false
        }
    }
    // The observer is added at once. The returned ObserverRemoval is handed back as the effect's
    // result, to run when the effect leaves or its key changes.
    lifecycle.addObserver(observer)
    return ObserverRemoval(lifecycle, observer)
}

/** Opens the app's system settings. */
fun openAppSettings(ctx: Context) = Perms.openSettings(ctx)

/** A thumbnail has loaded: counted, so that the markers redraw. */
fun countThumbLoaded(loaded: MutableIntState) {
    // Only the change matters. In the shown code the value is read just to subscribe the marker
    // canvas.
    loaded.intValue++
}

@Composable
private fun LoadingScreen() {
    // Shown only until the first LaunchedEffect in MainContent picks another screen.
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/** Progress of the indexing bar. */
fun indexingProgress(fraction: State<*>): Float = fraction.value as Float

/** Restart of [IndexingScreen]. */
fun recomposeIndexingScreen(p: Indexer.Progress?, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { IndexingScreen(p) }

@Composable
fun IndexingScreen(p: Indexer.Progress?) {
    val cs = MaterialTheme.colorScheme
    // A null progress or a total of 0 gives 0, which avoids dividing by zero. For example, done 30
    // of total 120 gives 0.25.
    val target = if (p == null || p.total == 0) 0f else p.done.toFloat() / p.total
    // Smooths the jumps between progress reports instead of stepping the bar.
    val fraction = animateFloatAsState(target, label = "index")
    Column(
        Modifier.fillMaxSize().background(cs.background).safeDrawingPadding().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.idx_title), style = MaterialTheme.typography.headlineSmall, color = cs.onBackground)
        Spacer(Modifier.height(24.dp))
        // Before the first report p is null, so the bar is indeterminate and no counts are shown.
        if (p == null) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        } else {
            // The progress lambda reads the animated state when the bar draws, through
            // indexingProgress.
            LinearProgressIndicator(progress = { indexingProgress(fraction) }, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(12.dp))
            Text(
                stringResource(R.string.idx_progress, p.done, p.total, p.found),
                style = MaterialTheme.typography.bodyMedium,
                color = cs.onBackground,
            )
        }
        Spacer(Modifier.height(24.dp))
        Text(
            stringResource(R.string.idx_once),
            style = MaterialTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/** Restart of [PermissionScreen]. */
fun mainActivityContentRecompose(
    onGrant: () -> Unit,
    onDemo: () -> Unit,
    denied: Boolean,
    onOpenSettings: () -> Unit,
    changed: Int,
    default: Int,
    composer: Composer,
    ignored: Int,
) = runComposable(composer, changed or 1) { PermissionScreen(onGrant, onDemo, denied, onOpenSettings) }

@Composable
fun PermissionScreen(onGrant: () -> Unit, onDemo: () -> Unit, denied: Boolean, onOpenSettings: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // shown flips to true after the first composition. appear then animates from 0 to 1 over 600
    // ms, once, as the screen enters.
    val shown = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { shown.value = true }
    val appear = animateFloatAsState(if (shown.value) 1f else 0f, tween(600), label = "appear")
    // The constraints scope passes maxWidth to boxContent for the column width rule.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        boxContent(appear, cs, denied, onGrant, onDemo, onOpenSettings, this, currentComposer, 0)
    }
}

/** The permission screen over its animated background; the column is narrowed on wide screens. */
fun boxContent(
    appear: State<*>,
    cs: ColorScheme,
    denied: Boolean,
    onGrant: () -> Unit,
    onDemo: () -> Unit,
    onOpenSettings: () -> Unit,
    scope: BoxWithConstraintsScope,
    composer: Composer,
    changed: Int,
) = runComposable(composer, changed) {
    // One value runs linearly from 0 to 1 over 12 s and back, forever. drawAnimatedColors reads it
    // in the draw phase only.
    val drift = rememberInfiniteTransition(label = "bg").animateFloat(
        0f, 1f, infiniteRepeatable(tween(12_000, easing = LinearEasing), RepeatMode.Reverse), label = "drift",
    )
    // Three colours give three circles, indexed 0 to 2 in drawAnimatedColors.
    val colors = listOf(cs.primaryContainer, cs.tertiaryContainer, cs.secondaryContainer)
    Box(
        Modifier.fillMaxSize().background(cs.background).drawBehind { drawAnimatedColors(cs, colors, drift, this) },
        contentAlignment = Alignment.Center,
    ) {
        // Above 600 dp the column is capped at 480 dp; at or below that, the cap is the full
        // width. For example, an 800 dp screen gets a 480 dp column, and a 400 dp screen a 400 dp
        // one.
        Column(
            Modifier
                .widthIn(max = if (scope.maxWidth > 600.dp) 480.dp else scope.maxWidth)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .safeDrawingPadding()
                .padding(horizontal = 28.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            columnContent(cs, appear, denied, onGrant, onDemo, onOpenSettings, this, currentComposer, 0)
        }
    }
}

/** Slowly drifting soft circles in the scheme's container colours. */
fun drawAnimatedColors(cs: ColorScheme, colors: List<*>, drift: State<*>, scope: DrawScope) = with(scope) {
    // Because drift is read inside drawBehind, each animation frame only redraws and does not
    // recompose.
    val t = drift.value as Float
    colors.forEachIndexed { i, c ->
        val color = c as Color
        // Each circle is shifted by i·0.37 in the cycle and wrapped with % 1, so x stays between
        // 20% and 80% of the width. For example, t = 0.8 and i = 1 give (1.17 % 1) = 0.17, so cx =
        // 0.302·width.
        val cx = size.width * (0.2f + 0.6f * ((t + i * 0.37f) % 1f))
        // The height position is fixed per index: 15%, 45% and 75% of the height for i = 0, 1 and
        // 2.
        val cy = size.height * (0.15f + 0.3f * i)
        // Every circle has the same radius: 55% of the shorter side.
        val r = size.minDimension * 0.55f
        // Fades from the colour at 55% alpha in the centre to a transparent background at the
        // radius, so the circles blend softly.
        drawCircle(Brush.radialGradient(listOf(color.copy(alpha = 0.55f), cs.background.copy(alpha = 0f)), Offset(cx, cy), r), r, Offset(cx, cy))
    }
}

/** The header fades and rises in. */
fun headerLayer(appear: State<*>, layer: GraphicsLayerScope) {
    // At a = 0 the header sits 40 dp lower and is invisible; at a = 1 it is in place. density
    // converts the dp offset to the pixels translationY expects.
    val a = appear.value as Float
    layer.alpha = a
    layer.translationY = (1f - a) * 40f * layer.density
}

/** The feature list follows the header. */
fun featuresLayer(appear: State<*>, layer: GraphicsLayerScope) {
    // Starts only once appear passes 0.2, because 1.25·appear − 0.25 is clamped to 0..1. For
    // example, appear 0.6 gives 0.5, so the features are half in while the header is at 0.6.
    val a = ((appear.value as Float) * 1.25f - 0.25f).coerceIn(0f, 1f)
    layer.alpha = a
    layer.translationY = (1f - a) * 60f * layer.density
}

/** The buttons come last and scale up slightly. */
fun buttonsLayer(appear: State<*>, layer: GraphicsLayerScope) {
    // Starts at appear 1/3. For example, appear 0.5 gives 1.5·0.5 − 0.5 = 0.25. The scale grows
    // from 0.9 to 1 as a goes from 0 to 1.
    val a = ((appear.value as Float) * 1.5f - 0.5f).coerceIn(0f, 1f)
    layer.alpha = a
    layer.scaleX = 0.9f + 0.1f * a
    layer.scaleY = 0.9f + 0.1f * a
}

/** Title, note, the four features, then grant (or, once denied, open settings) and demo. */
fun columnContent(
    cs: ColorScheme,
    appear: State<*>,
    denied: Boolean,
    onGrant: () -> Unit,
    onDemo: () -> Unit,
    onOpenSettings: () -> Unit,
    scope: ColumnScope,
    composer: Composer,
    changed: Int,
) = runComposable(composer, changed) {
    // The title and note share one layer, so they move as a single block.
    Column(Modifier.graphicsLayer { headerLayer(appear, this) }, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            stringResource(R.string.perm_title),
            style = MaterialTheme.typography.headlineMedium,
            color = cs.onBackground,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(R.string.perm_note),
            style = MaterialTheme.typography.bodyLarge,
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
    Spacer(Modifier.height(28.dp))
    // Each feature row is 14 dp from the next; the whole list shares one graphics layer.
    Column(Modifier.fillMaxWidth().graphicsLayer { featuresLayer(appear, this) }, verticalArrangement = Arrangement.spacedBy(14.dp)) {
        IconLabel(Icons.Rounded.Place, stringResource(R.string.perm_f_places))
        IconLabel(Icons.Rounded.CalendarMonth, stringResource(R.string.perm_f_years))
        IconLabel(Icons.Rounded.Star, stringResource(R.string.perm_f_ratings))
        IconLabel(Icons.Rounded.Lock, stringResource(R.string.perm_f_private))
    }
    Spacer(Modifier.height(32.dp))
    Column(
        Modifier.fillMaxWidth().graphicsLayer { buttonsLayer(appear, this) },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The denied state swaps the grant button for the note and the open-settings button. The
        // demo button below is shown in both states.
        if (denied) {
            Text(
                stringResource(R.string.perm_denied),
                style = MaterialTheme.typography.bodyMedium,
                color = cs.error,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = onOpenSettings,
                modifier = Modifier.fillMaxWidth(),
                content = `ComposableSingletons$MainActivityKt`.openSettingsLabel,
            )
        } else {
            // The grant button is 56 dp tall, taller than the open-settings button in the other
            // branch.
            Button(
                onClick = onGrant,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                content = `ComposableSingletons$MainActivityKt`.grantLabel,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Gives a way into the app without granting access.
        TextButton(onClick = onDemo, content = `ComposableSingletons$MainActivityKt`.demoLabel)
    }
}

/** Restart of [IconLabel]. */
fun recomposeIconLabel(icon: ImageVector, text: String, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { IconLabel(icon, text) }

/** One feature line: an icon and its text. */
@Composable
fun IconLabel(icon: ImageVector, text: String) {
    val cs = MaterialTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description; the text beside it is what accessibility services
        // read.
        Icon(icon, contentDescription = null, tint = cs.primary, modifier = Modifier.size(28.dp))
        Spacer(Modifier.size(14.dp))
        Text(text, style = MaterialTheme.typography.bodyLarge, color = cs.onBackground)
    }
}
