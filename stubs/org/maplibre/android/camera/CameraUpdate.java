// Stand-in for MapLibre's CameraUpdate (a map renderer, not available here): the camera a change leads to.
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapLibreMap map);
}
