package ru.cymeno.phototime

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PolaroidSheet(p: Photo, geo: Geo, stars: Int, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var caption by remember { mutableStateOf("") }
    // The cached place is used first so that the card can render before the geocoder answers.
    var place by remember { mutableStateOf(geo.cached(p.e.lat, p.e.lon)) }
    var photo by remember { mutableStateOf<Bitmap?>(null) }
    var card by remember { mutableStateOf<Bitmap?>(null) }
    var failed by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf(false) }

    // Geocoding and bitmap loading are separate effects keyed on p.id, so neither waits for the
    // other.
    LaunchedEffect(p.id) {
        // Если геокодер не ответил: для демо-кадров город берём из параметра uri, иначе оставляем прежнее место.
        place = geo.place(p.e.lat, p.e.lon) ?: if (p.isDemo()) p.uri.getQueryParameter("city") else place
    }
    LaunchedEffect(p.id) {
        photo = withContext(Dispatchers.IO) { loadBitmap(ctx, p) }
        // A null from the loader switches the card area to the error text instead of the spinner.
        if (photo == null) failed = true
    }
    // пересобираем полароид при смене фото/подписи/места/оценки — через паузу (дебаунс), тяжёлый рендер вне UI
    LaunchedEffect(photo, caption, place, stars) {
        // Nothing is rendered until the bitmap has loaded; the effect runs again once photo
        // becomes non-null.
        val src = photo ?: return@LaunchedEffect
        // Any change to photo, caption, place or stars restarts this effect and cancels the
        // pending delay, so a burst of typing renders only the last caption.
        delay(200)
        card = withContext(Dispatchers.Default) { composeCard(ctx, src, p, stars, place, caption) }
    }

    // If the permission is denied, nothing is saved and no message is shown.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) doSave(scope, card, ctx, p) { saved = it }
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        val sheetH = LocalConfiguration.current.screenHeightDp
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Text(stringResource(R.string.polaroid_title), textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = cappedSp(22f, 1.4f)))
            Spacer(Modifier.height(14.dp))
            // соотношение сторон полароида; высота ≈ половина экрана, ширина не больше 82% доступной
            val ratio = 0.8346056f
            // For example, with screenHeightDp = 800, targetH is 400 and the card is at most
            // 400*ratio ≈ 333.8dp wide.
            val targetH = sheetH * 0.5f
            Box(Modifier.widthIn(max = (targetH * ratio).dp).fillMaxWidth(0.82f).aspectRatio(ratio).clip(RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center) {
                val c = card
                // The conversion runs once per card bitmap, not on every recomposition.
                if (c != null) Image(remember(c) { c.asImageBitmap() }, null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                else if (failed) Text(stringResource(R.string.open_failed), color = MaterialTheme.colorScheme.error) else CircularProgressIndicator()
            }
            Spacer(Modifier.height(14.dp))
            // Captions are cut to 60 characters, and pasted text is truncated the same way.
            OutlinedTextField(value = caption, onValueChange = { caption = it.take(60) },
                modifier = Modifier.fillMaxWidth(), placeholder = { Text(stringResource(R.string.caption_hint)) },
                singleLine = true, shape = RoundedCornerShape(18.dp))
            Spacer(Modifier.height(16.dp))
            val saveLabel = stringResource(R.string.save); val shareLabel = stringResource(R.string.share)
            val saveBtn: @Composable (Modifier) -> Unit = { m ->
                FilledTonalButton(
                    onClick = {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                            ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            permLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        else doSave(scope, card, ctx, p) { saved = it }
                    },
                    enabled = card != null, modifier = m.heightIn(min = 54.dp)) {
                    AnimatedVisibility(visible = saved, enter = scaleIn(spring(dampingRatio = 0.5f)) + fadeIn()) {
                        Icon(Icons.Rounded.Check, null, modifier = Modifier.size(18.dp))
                    }
                    Text(saveLabel, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            val shareBtn: @Composable (Modifier) -> Unit = { m ->
                Button(
                    onClick = {
                        val cd = card ?: return@Button
                        val dateStr = Lang.date(p.e.takenAt, Polaroid.locale(ctx))
                        val parts = listOf(caption.trim(), place ?: "", dateStr).filter { it.isNotEmpty() }
                        val txt = parts.joinToString(" · ") + "\n" + Polaroid.footer(ctx)
                        scope.launch { shareCard(ctx, cd, p, txt) }
                    },
                    enabled = card != null, modifier = m.heightIn(min = 54.dp)) {
                    Icon(Icons.Rounded.Share, null, modifier = Modifier.padding(end = 8.dp).size(18.dp))
                    Text(shareLabel, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            val measurer = rememberTextMeasurer()
            val labelStyle = MaterialTheme.typography.labelLarge
            val density = LocalDensity.current
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                // кнопки в ряд, если обе помещаются с самой длинной подписью, иначе столбиком
                val textW = max(measurer.measure(saveLabel, labelStyle).size.width,
                    measurer.measure(shareLabel, labelStyle).size.width)
                // Each button is budgeted as the longer label plus 26dp and 56dp. For a 60dp label
                // that is (60+26+56)*2 = 284dp, plus the 12dp row gap, so 296dp of width is
                // needed.
                val need = (with(density) { textW.toDp() } + 26.dp + 56.dp) * 2
                // The 12dp here must match the row's spacedBy(12.dp), or the check and the real
                // layout disagree.
                if (need + 12.dp <= maxWidth) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        saveBtn(Modifier.weight(1f)); shareBtn(Modifier.weight(1f))
                    }
                } else {
                    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // In the column layout, share is placed first and save second, which is
                        // the reverse of the row order.
                        shareBtn(Modifier.fillMaxWidth()); saveBtn(Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}

/**
 * A null card makes this a no-op. Otherwise onSaved receives the result whether it succeeded or
 * failed, so the check mark hides again after a failure.
 */
private fun doSave(scope: CoroutineScope, card: Bitmap?, ctx: Context, p: Photo, onSaved: (Boolean) -> Unit) {
    val c = card ?: return
    scope.launch {
        val ok = withContext(Dispatchers.IO) { saveBitmap(ctx, c, p) }
        onSaved(ok)
        // The toast is shown after the IO work returns to the scope's dispatcher.
        Toast.makeText(ctx, ctx.getString(if (ok) R.string.saved_to else R.string.save_failed), Toast.LENGTH_SHORT).show()
    }
}
