// Stand-in for MapLibre's Projection (a map renderer, not available here): Web Mercator between the camera and the view's pixels.
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.view.View;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

public class Projection {
    /** Side of the world at zoom 0, in dp: MapLibre's 512-pixel tiles. */
    static final double TILE = 512.0;
    static final double MAX_LAT = 85.051128779806;

    private final MapLibreMap map;
    private final View view;

    Projection(MapLibreMap map, View view) {
        this.map = map;
        this.view = view;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition c = map.getCameraPosition();
        double k = worldPx(c.zoom);
        return new PointF(
                (float) (view.getWidth() / 2.0 + (x(latLng.getLongitude()) - x(c.target.getLongitude())) * k),
                (float) (view.getHeight() / 2.0 + (y(latLng.getLatitude()) - y(c.target.getLatitude())) * k));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition c = map.getCameraPosition();
        double k = worldPx(c.zoom);
        return new LatLng(
                lat(y(c.target.getLatitude()) + (point.y - view.getHeight() / 2.0) / k),
                lon(x(c.target.getLongitude()) + (point.x - view.getWidth() / 2.0) / k));
    }

    /** Side of the world in the view's pixels at a zoom. */
    double worldPx(double zoom) {
        return TILE * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Longitude to 0..1 from west to east. */
    static double x(double lon) {
        return (lon + 180.0) / 360.0;
    }

    /** Latitude to 0..1 from north to south. */
    static double y(double lat) {
        double r = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
        return (1.0 - Math.log(Math.tan(r) + 1.0 / Math.cos(r)) / Math.PI) / 2.0;
    }

    static double lon(double x) {
        return x * 360.0 - 180.0;
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}
