// Stand-in for MapLibre's OnMapReadyCallback (a map renderer, not available here).
package org.maplibre.android.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap map);
}
