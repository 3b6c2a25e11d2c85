// Stand-in for the Yandex Mobile Ads SDK internal yads.jp (hands bandwidth samples to its listeners), from its callers.
package yads;

import java.util.concurrent.CopyOnWriteArrayList;

public final class jp {
    /** Told of each bandwidth sample. */
    public interface Listener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
    }

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public void a(Listener listener) {
        listeners.add(listener);
    }

    public void a(int elapsedMs, long bytes, long bitrateEstimate) {
        for (Listener listener : listeners) {
            listener.onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
        }
    }
}
