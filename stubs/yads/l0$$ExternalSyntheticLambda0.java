// Stand-in for the Yandex Mobile Ads SDK internal lambda holder yads.l0$$ExternalSyntheticLambda0 (an er5 picked by an id), from its callers.
package yads;

public final class l0$$ExternalSyntheticLambda0 implements er5 {
    public final int f$0;

    public l0$$ExternalSyntheticLambda0(int id) {
        this.f$0 = id;
    }
}
