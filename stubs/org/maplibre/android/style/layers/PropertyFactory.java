// Stand-in for MapLibre's PropertyFactory (a map renderer, not available here): builds layer properties.
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

public class PropertyFactory {
    public static PropertyValue<Expression> textField(Expression value) {
        return new PropertyValue<>("text-field", value);
    }
}
