// Stand-in for the Yandex Mobile Ads SDK internal yads.s54 (the shared network type monitor), from its callers.
package yads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Network types: 0 unknown, 1 offline, 2 Wi-Fi, 6 cellular, 7 Ethernet, 8 other. Listeners hear of
 * each later change of the default network's type.
 */
public final class s54 {
    /** Told of a new network type. */
    public interface Listener {
        void a(int networkType);
    }

    public static s54 e;

    private final ConnectivityManager connectivity;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int type;

    public s54(Context context) {
        connectivity = context.getSystemService(ConnectivityManager.class);
        type = currentType();
        if (connectivity != null) {
            connectivity.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    update();
                }

                @Override
                public void onLost(Network network) {
                    update();
                }
            });
        }
    }

    public synchronized int a() {
        return type;
    }

    public void b(Listener listener) {
        listeners.add(listener);
    }

    private void update() {
        int now = currentType();
        synchronized (this) {
            if (now == type) {
                return;
            }
            type = now;
        }
        for (Listener listener : listeners) {
            listener.a(now);
        }
    }

    private int currentType() {
        if (connectivity == null) {
            return 0;
        }
        Network network = connectivity.getActiveNetwork();
        if (network == null) {
            return 1;
        }
        NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(network);
        if (capabilities == null) {
            return 0;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 2;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 6;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 7;
        }
        return 8;
    }
}
