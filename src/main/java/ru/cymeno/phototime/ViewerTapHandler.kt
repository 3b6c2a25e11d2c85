package ru.cymeno.phototime

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// Taps are detected but nothing is done with them.
internal suspend fun ViewerTapHandler(pointerInputScope: PointerInputScope) {
    // Suspends for as long as the pointer input lives; never returns normally.
    pointerInputScope.detectTapGestures(onTap = { })
}
