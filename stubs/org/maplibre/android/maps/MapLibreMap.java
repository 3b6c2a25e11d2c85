// Stand-in for MapLibre's MapLibreMap (a map renderer, not available here): keeps the camera and the style,
// answers projections from the camera and the view's size, and calls the app's callbacks; it draws nothing.
package org.maplibre.android.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

public class MapLibreMap {
    static final double MIN_ZOOM = 0.0;
    static final double MAX_ZOOM = 25.5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView view;
    private final Projection projection;
    private final List<OnCameraMoveListener> moveListeners = new ArrayList<>();
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Style style;

    MapLibreMap(MapView view) {
        this.view = view;
        projection = new Projection(this, view);
    }

    public Style getStyle() {
        return style;
    }

    /** Loads the style asynchronously, as the real map does, then calls the callback. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        final Style next = new Style(builder.getUri());
        handler.post(() -> {
            style = next;
            view.paintFor(next.getUri());
            if (callback != null) callback.onStyleLoaded(next);
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return projection;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.getCameraPosition(this));
    }

    /** Nothing is drawn, so the animation ends at once: the camera is set and the callbacks follow. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        setCamera(update.getCameraPosition(this));
    }

    /** The camera that shows the bounds as large as fits inside the view less the padding (left, top, right, bottom). */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double w = view.getWidth() - padding[0] - padding[2];
        double h = view.getHeight() - padding[1] - padding[3];
        if (w <= 0 || h <= 0) return null;
        double x1 = Projection.x(bounds.longitudeWest), x2 = Projection.x(bounds.longitudeEast);
        double y1 = Projection.y(bounds.latitudeNorth), y2 = Projection.y(bounds.latitudeSouth);
        double zoom0 = projection.worldPx(0);
        double scale = Math.min(w / ((x2 - x1) * zoom0), h / ((y2 - y1) * zoom0));
        double zoom = clampZoom(Math.log(scale) / Math.log(2));
        // The bounds' centre goes to the centre of the padded area.
        double k = projection.worldPx(zoom);
        double cx = (x1 + x2) / 2 - (padding[0] - padding[2]) / 2.0 / k;
        double cy = (y1 + y2) / 2 - (padding[1] - padding[3]) / 2.0 / k;
        return new CameraPosition(new LatLng(Projection.lat(cy), Projection.lon(cx)), zoom, camera.tilt, camera.bearing);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListeners.add(listener);
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    /** A tap on the view: the listeners get its place until one of them takes it. */
    boolean click(PointF point) {
        LatLng at = projection.fromScreenLocation(point);
        for (OnMapClickListener l : new ArrayList<>(clickListeners)) if (l.onMapClick(at)) return true;
        return false;
    }

    /** A drag on the view moves the camera by the same pixels the other way. */
    void scrollBy(float dx, float dy) {
        double k = projection.worldPx(camera.zoom);
        double x = Projection.x(camera.target.getLongitude()) + dx / k;
        double y = Projection.y(camera.target.getLatitude()) + dy / k;
        setCamera(new CameraPosition.Builder(camera).target(new LatLng(Projection.lat(y), Projection.lon(x))).build());
    }

    private void setCamera(CameraPosition next) {
        double lat = Math.max(-Projection.MAX_LAT, Math.min(Projection.MAX_LAT, next.target.getLatitude()));
        double lon = next.target.getLongitude();
        if (lon < -180 || lon > 180) lon = ((lon + 180) % 360 + 360) % 360 - 180;
        camera = new CameraPosition(new LatLng(lat, lon), clampZoom(next.zoom), next.tilt, next.bearing);
        for (OnCameraMoveListener l : new ArrayList<>(moveListeners)) l.onCameraMove();
    }

    private static double clampZoom(double zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }
}
