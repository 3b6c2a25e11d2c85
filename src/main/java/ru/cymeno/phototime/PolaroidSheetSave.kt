package ru.cymeno.phototime

import android.content.Context
import android.graphics.Bitmap

// Saves the rendered bitmap to the gallery.
suspend fun PolaroidSheetSave(ctx: Context, c: Bitmap, p: Photo) = Polaroid.saveToGallery(ctx, c, p)
