// Stand-in for MapLibre's SymbolLayer (a map renderer, not available here): a layer of icons and labels.
package org.maplibre.android.style.layers;

public class SymbolLayer extends Layer {
    public SymbolLayer(String id, String sourceId) {
        super(id);
    }

    public PropertyValue<?> getTextField() {
        return property("text-field");
    }
}
