package yads;

public abstract class ll1 {
    public static final er5 a;

    // true when the value lies within [0, 1]
    public static final boolean a(double value) {
        // NaN fails both comparisons, so it returns false.
        return value >= 0.0d && value <= 1.0d;
    }

    static {
        a = new l0$$ExternalSyntheticLambda0(21);
    }
}
