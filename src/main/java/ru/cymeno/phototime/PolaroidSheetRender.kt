package ru.cymeno.phototime

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

// Renders the polaroid from the current place and caption values.
suspend fun PolaroidSheetRender(ctx: Context, ph: Bitmap, p: Photo, place: MutableState<String?>, caption: MutableState<String>, stars: Int): Bitmap? = Polaroid.render(ctx, ph, p, place.value, caption.value, stars)
