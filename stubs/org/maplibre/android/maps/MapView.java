// Stand-in for MapLibre's MapView (a map renderer, not available here): a plain view that owns the
// map state, follows the lifecycle calls, hands the map to getMapAsync callbacks and turns taps and
// drags into map clicks and camera moves. It paints a plain ground in place of the map: dark for a dark
// style, light for any other.
package org.maplibre.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final MapLibreMap map = new MapLibreMap(this);
    private final GestureDetector gestures;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        paintFor(null);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return map.click(new PointF(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                map.scrollBy(dx, dy);
                return true;
            }
        });
    }

    /** The plain ground for the style at the given URI: dark when the style is a dark one. */
    void paintFor(String styleUri) {
        boolean dark = styleUri != null && styleUri.endsWith("/dark");
        setBackgroundColor(dark ? Color.rgb(0x1E, 0x26, 0x2E) : Color.rgb(0xD8, 0xE4, 0xEC));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }
}
