/*
 * Wraps the given MapView in a FrameLayout, adding it once at construction so it fills the whole
 * frame.
 */
package ru.cymeno.phototime

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import org.maplibre.android.maps.MapView

/** Контейнер для MapView. */
@SuppressLint("ViewConstructor")
class MapFrame(ctx: Context, val map: MapView) : FrameLayout(ctx) {
    init { addView(map, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
}
