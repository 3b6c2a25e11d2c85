// Stand-in for MapLibre's Style (a map renderer, not available here): the style URI that was loaded and
// the layers set on it (no style JSON is fetched, so it starts with none).
package org.maplibre.android.maps;

import java.util.ArrayList;
import java.util.List;
import org.maplibre.android.style.layers.Layer;

public class Style {
    private final String uri;
    private final List<Layer> layers = new ArrayList<>();

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        String getUri() {
            return uri;
        }
    }
}
