// Stand-in for MapLibre's MapLibreMap (a map renderer, not available here): keeps the style state
// and calls the app's callbacks; it draws nothing.
package org.maplibre.android.maps;

import android.os.Handler;
import android.os.Looper;

public class MapLibreMap {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Style style;

    MapLibreMap() {
    }

    public Style getStyle() {
        return style;
    }

    /** Loads the style asynchronously, as the real map does, then calls the callback. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        final Style next = new Style(builder.getUri());
        handler.post(() -> {
            style = next;
            if (callback != null) callback.onStyleLoaded(next);
        });
    }
}
