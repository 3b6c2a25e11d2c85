@file:Suppress("UNCHECKED_CAST")

package ru.cymeno.phototime

import android.os.SystemClock
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarBorder
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import org.maplibre.android.maps.MapView
import kotlin.math.roundToInt

// The map's smaller pieces that its holder classes call by name.

/** Whether [settings] ask for the dark theme; for System, what the system says. */
@Composable
fun isDark(settings: UiSettings): Boolean = when (settings.mode) {
    ThemeMode.System -> isSystemInDarkTheme()
    ThemeMode.Light -> false
    ThemeMode.Dark -> true
}

/** Runs a callback handed over as a plain block and returns what it returns. */
fun invokeCallback(block: () -> Any?): Any? = block()

/** Runs an action handed over as a plain block and returns what it returns. */
fun invokeAction(block: () -> Any?): Any? = block()

/** Fades with the first state and scales with the second. */
fun fadeAndScale(alpha: State<*>, scale: State<*>, layer: GraphicsLayerScope) {
    layer.alpha = alpha.value as Float
    layer.scaleX = scale.value as Float
    layer.scaleY = scale.value as Float
}

/** Shows the year [y] (0: all years) with the rated-only filter off. */
fun selectYearAndClearRated(rated: MutableState<*>, year: MutableIntState, y: Int) {
    onIndexChange(year, y)
    (rated as MutableState<Boolean>).value = false
}

/** The slider was moved: the camera's own zoom is ignored for the next 400 ms. */
fun holdCameraZoom(holdUntil: MutableLongState) {
    holdUntil.longValue = SystemClock.uptimeMillis() + 400
}

/** Slides in from the end edge while fading in. */
fun slideInFromEnd(appear: State<*>, layer: GraphicsLayerScope) {
    val a = appear.value as Float
    layer.alpha = a
    layer.translationX = (1f - a) * 40f * layer.density
}

/** Fades in while growing to full size. */
fun fadeInGrowing(appear: State<*>, layer: GraphicsLayerScope) {
    val a = appear.value as Float
    layer.alpha = a
    layer.scaleX = 0.9f + 0.1f * a
    layer.scaleY = 0.9f + 0.1f * a
}

/** The year heading: the year, or "all"; with a year chosen, "show all" goes back to all years. */
fun mapIntStateRow(year: MutableIntState, scope: RowScope, composer: Composer, changed: Int) = runComposable(composer, changed) {
    val cs = MaterialTheme.colorScheme
    val title = if (year.intValue == 0) stringResource(R.string.all) else year.intValue.toString()
    AnimatedContent(title, label = "title") { animatedTitleContent(cs, this, it, currentComposer, 0) }
    if (year.intValue != 0) {
        val showAll = stringResource(R.string.show_all)
        TextButton(onClick = { onIndexChange(year, 0) }) { Text(showAll) }
    }
}

/** The rated-only toggle: a star button, filled while on. */
fun mapStateBox(rated: MutableState<*>, scope: BoxScope, composer: Composer, changed: Int) = runComposable(composer, changed) {
    val on = rated.value == true
    MapIconButton(if (on) Icons.Rounded.Star else Icons.Rounded.StarBorder, stringResource(R.string.rated_label), { toggleRatedFilter(rated) }, on)
}

/** A badge at the box's top end with the number in [count], in the scheme's primary colours; none at 0. */
fun mapColorSchemeBox(cs: ColorScheme, count: MutableIntState, scope: BoxScope, composer: Composer, changed: Int) = runComposable(composer, changed) {
    if (count.intValue > 0) {
        Text(
            Lang.num(count.intValue, currentLocale()),
            with(scope) { Modifier.align(Alignment.TopEnd) }.background(cs.primary, CircleShape).padding(horizontal = 6.dp, vertical = 2.dp),
            color = cs.onPrimary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Number labels in a [BoxWithConstraints]: each entry is (number, x, colour), the label centred on
 * x (pixels) but kept inside the box, measured with [measurer] in [style]. Without a colour the
 * label is white on the dark theme and black on the light one. Entries without a number or an x
 * are not shown.
 */
fun measuredLabelsContent(
    density: Density,
    labels: ArrayList<Triple<Float?, Float?, Color?>?>,
    measurer: TextMeasurer,
    style: TextStyle,
    settings: UiSettings,
    scope: BoxWithConstraintsScope,
    composer: Composer,
    changed: Int,
) = runComposable(composer, changed) {
    val plain = if (isDark(settings)) Color.White else Color.Black
    val maxX = with(density) { scope.maxWidth.toPx() }
    for (label in labels) {
        val (n, x, color) = label ?: continue
        if (n == null || x == null) continue
        val text = if (n % 1f == 0f) n.toInt().toString() else n.toString()
        val w = measurer.measure(text, style, maxLines = 1).size.width
        val left = (x - w / 2f).coerceIn(0f, (maxX - w).coerceAtLeast(0f))
        Text(text, Modifier.offset { IntOffset(left.roundToInt(), 0) }, color = color ?: plain, style = style, maxLines = 1)
    }
}

/** Restart of [ItemsList]. */
fun itemsListRecompose(items: List<*>, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { ItemsList(items) }

/** Restart of [ItemsRow]. */
fun itemsRowRecompose(items: List<*>, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { ItemsRow(items) }

/** The items one under another, each as its text. */
@Composable
fun ItemsList(items: List<*>) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        for (item in items) Text(item.toString(), style = MaterialTheme.typography.bodyMedium)
    }
}

/** The items side by side, each as its text. */
@Composable
fun ItemsRow(items: List<*>) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (item in items) Text(item.toString(), style = MaterialTheme.typography.bodyMedium)
    }
}

/** The filter as chips: all photos (0) or the rated ones only (1); [selected] is the current one. */
fun flowRowChipsContent(selected: Int, onSelect: (Int) -> Unit, scope: FlowRowScope, composer: Composer, changed: Int) =
    runComposable(composer, changed) {
        listOf(R.string.all, R.string.rated_label).forEachIndexed { i, label ->
            val text = stringResource(label)
            FilterChip(selected = selected == i, onClick = { onSelect(i) }, label = { Text(text) })
        }
    }

/** A tap on the map-action button runs the action; it is given no map view. */
fun onMapActionClick(action: (MapView?) -> Unit) = action(null)

/** A long press on the map-action button: the same action. */
fun onMapActionLongClick(action: (MapView?) -> Unit) = onMapActionClick(action)

/** Restart of [MapControls]. */
fun mapControlsRecompose(
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    modifier: Modifier,
    onHeight: (Int) -> Unit,
    onMapAction: (MapView?) -> Unit,
    changed: Int,
    composer: Composer,
    ignored: Int,
) = runComposable(composer, changed or 1) { MapControls(onZoomIn, onZoomOut, modifier, onHeight, onMapAction) }

/**
 * Round buttons over the map, one under another: zoom in, zoom out and the map action (a tap or a
 * long press runs it). [onHeight] gets the column's height in pixels.
 */
@Composable
fun MapControls(onZoomIn: () -> Unit, onZoomOut: () -> Unit, modifier: Modifier, onHeight: (Int) -> Unit, onMapAction: (MapView?) -> Unit) {
    Column(modifier.onSizeChanged { onHeight(it.height) }, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        MapIconButton(Icons.Rounded.Add, "+", onZoomIn)
        MapIconButton(Icons.Rounded.Remove, "−", onZoomOut)
        val cs = MaterialTheme.colorScheme
        Surface(
            Modifier.size(44.dp).clip(CircleShape).combinedClickable(
                onClick = { MapScreenKtExternalSyntheticLambda38(onMapAction, 0)() },
                onLongClick = { MapScreenKtExternalSyntheticLambda38(onMapAction, 1)() },
            ),
            shape = CircleShape, color = cs.surface, contentColor = cs.onSurface, shadowElevation = 3.dp,
        ) {
            Box(contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Explore, null) }
        }
    }
}

/** Restart of [MapScrim]. */
fun modifierContent(modifier: Modifier, changed: Int, composer: Composer, ignored: Int) =
    runComposable(composer, changed or 1) { MapScrim(modifier) }

/** A soft shade from the theme's background down to nothing, behind text laid over the map. */
@Composable
fun MapScrim(modifier: Modifier) {
    val bg = MaterialTheme.colorScheme.background
    Spacer(modifier.fillMaxWidth().height(120.dp).background(Brush.verticalGradient(listOf(bg.copy(alpha = .8f), Color.Transparent))))
}
