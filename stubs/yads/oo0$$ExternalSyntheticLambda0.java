// Stand-in for the Yandex Mobile Ads SDK internal lambda holder yads.oo0$$ExternalSyntheticLambda0 (tells oo0 of network type changes), from its callers.
package yads;

public final class oo0$$ExternalSyntheticLambda0 implements s54.Listener {
    public final oo0 f$0;

    public oo0$$ExternalSyntheticLambda0(oo0 meter) {
        this.f$0 = meter;
    }

    @Override
    public void a(int networkType) {
        f$0.b(networkType);
    }
}
