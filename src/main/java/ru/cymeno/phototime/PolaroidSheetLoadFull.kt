package ru.cymeno.phototime

import android.content.Context
import android.graphics.Bitmap

// Loads the full-size bitmap of the photo.
suspend fun PolaroidSheetLoadFull(ctx: Context, p: Photo): Bitmap? = Polaroid.loadFull(ctx, p)
