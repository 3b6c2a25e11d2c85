package ru.cymeno.phototime

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Shares the rendered bitmap on the IO dispatcher.
suspend fun PolaroidSheetShare(ctx: Context, c: Bitmap, p: Photo, txt: String): Unit {
    // Polaroid.share runs on an IO thread, and the caller suspends until it returns.
    withContext(context = Dispatchers.IO) {
        Polaroid.share(ctx, c, p, txt)
    }
}
