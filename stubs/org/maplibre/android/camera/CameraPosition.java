// Stand-in for MapLibre's CameraPosition (a map renderer, not available here): where the camera looks and how close.
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double bearing;
    public final double tilt;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /**
     * This builder sets only target and zoom; MapLibre's also sets bearing, tilt and padding.
     */
    public static final class Builder {
        private LatLng target;
        private double zoom;
        private double bearing;
        private double tilt;

        public Builder(CameraPosition from) {
            target = from.target;
            zoom = from.zoom;
            bearing = from.bearing;
            tilt = from.tilt;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
