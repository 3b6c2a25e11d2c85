// Stand-in for MapLibre's Layer (a map renderer, not available here): a style layer and the properties set on it.
package org.maplibre.android.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final Map<String, PropertyValue<?>> properties = new HashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> v : values) properties.put(v.name, v);
    }

    PropertyValue<?> property(String name) {
        PropertyValue<?> v = properties.get(name);
        return v != null ? v : new PropertyValue<>(name, null);
    }
}
