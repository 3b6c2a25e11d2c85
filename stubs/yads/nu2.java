// Stand-in for the Yandex Mobile Ads SDK internal yads.nu2 (builds a five-element immutable list), from its callers.
package yads;

public final class nu2 {
    private nu2() {
    }

    public static lo4 a(Object e1, Object e2, Object e3, Object e4, Object e5) {
        return new lo4(new Object[] {e1, e2, e3, e4, e5});
    }
}
