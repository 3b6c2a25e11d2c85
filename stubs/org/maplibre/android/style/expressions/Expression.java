// Stand-in for MapLibre's Expression (a map renderer, not available here): a style expression as its JSON array.
package org.maplibre.android.style.expressions;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    private Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    /** A feature property by its key. */
    public static Expression get(String key) {
        return new Expression("get", key);
    }

    /** The first of the inputs that is not null. */
    public static Expression coalesce(Expression... input) {
        return new Expression("coalesce", (Object[]) input);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("[\"").append(operator).append('"');
        for (Object a : arguments) s.append(", ").append(a instanceof Expression ? a.toString() : "\"" + a + "\"");
        return s.append(']').toString();
    }
}
