/*
 * Keeps a bandwidth estimate l for the current network type, seeded from a per-type map, and
 * resets its sampling state when the type changes. The constructor reads the type from a shared
 * s54 monitor and registers a callback with it. Method b performs the type switch under the
 * instance lock. Six static five-step tables, each in descending order, are built once at class
 * load.
 */
package yads;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;

public final class oo0 implements lp, xl5 {
    public static final lo4 n;
    public static final lo4 r;
    public static final lo4 q;
    public static final lo4 o;
    public static final lo4 s;
    public static final lo4 p;
    public static oo0 t;
    public long l;
    public final boolean e;
    public final n30 d;
    public final qu2 a;
    public int i;
    public long g;
    public long h;
    public long j;
    public int f;
    public long k;
    public long m;
    public final jp b;
    public final f85 c;

    /**
     * Without a context, no monitor is consulted or subscribed, so the type starts at 0 and the
     * estimate comes from entry 0.
     */
    public oo0(Context context, Map initialLadder, int slideWeight, n30 clock, boolean adaptive) {
        this.a = qu2.a(initialLadder);
        this.b = new jp();
        this.c = new f85(slideWeight);
        this.d = clock;
        this.e = adaptive;
        if (context != null) {
            s54 monitor;
            // shared network type monitor, created on first use
            synchronized (s54.class) {
                // The check sits inside the class lock, so concurrent constructors share a single
                // monitor instance.
                if (s54.e == null) {
                    s54.e = new s54(context);
                }
                monitor = s54.e;
            }
            int type = monitor.a();
            this.i = type;
            long initialBitrate = a(type);
            this.l = initialBitrate;
            monitor.b(new oo0$$ExternalSyntheticLambda0(this));
            return;
        }
        this.i = 0;
        long initialBitrate = a(0);
        this.l = initialBitrate;
    }

    // initial estimate for the network type, falling back to entry 0 and then to 1000000
    public final long a(int networkType) {
        // For example, if type 5 is missing and entry 0 holds 2000000, the result is 2000000; if
        // neither is present, it is 1000000.
        Long bitrate = (Long) this.a.get(networkType);
        if (bitrate == null) {
            bitrate = (Long) this.a.get(0);
        }
        return bitrate == null ? 1000000L : bitrate;
    }

    public final synchronized void b(int currentNetwork) {
        int prevType;
        prevType = this.i;
        // Unless adaptive is set, only the first change away from type 0 is taken; later calls
        // leave the type fixed.
        if (prevType == 0 || this.e) {
            if (prevType == currentNetwork) {
                return;
            }
            this.i = currentNetwork;
            // Types 1, 0 and 8 are recorded, but the old estimate and sample state are kept.
            if (currentNetwork != 1) {
                if (currentNetwork != 0) {
                    if (currentNetwork != 8) {
                        this.l = a(currentNetwork);
                        ((zd5) this.d).getClass();
                        long currentTime = SystemClock.elapsedRealtime();
                        int sampleElapsedMs = 0;
                        int transfers = this.f;
                        // Elapsed time since g is used only when f is positive; the long
                        // difference is truncated to int.
                        if (transfers > 0) {
                            sampleElapsedMs = (int) (currentTime - this.g);
                        }
                        long bytes = this.h;
                        long newBitrate = this.l;
                        // A report goes to b only when time or bytes have accrued or the estimate
                        // differs from the last reported m, so an identical empty report is not
                        // repeated.
                        if (sampleElapsedMs != 0 || bytes != 0 || newBitrate != this.m) {
                            this.m = newBitrate;
                            this.b.a(sampleElapsedMs, bytes, newBitrate);
                        }
                        // start a fresh sample window for the new network
                        this.g = currentTime;
                        this.h = 0;
                        this.k = 0;
                        this.j = 0;
                        f85 samples = this.c;
                        // Clears f85's list and resets its three counters to -1, 0 and 0, so the
                        // window starts empty.
                        samples.b.clear();
                        samples.d = -1;
                        samples.e = 0;
                        samples.f = 0;
                        return;
                    }
                }
            }
        }
    }

    static {
        Long bitrate1500k = 1500000L;
        lo4 ladder = nu2.a(4800000L, Long.valueOf(3100000L), Long.valueOf(2100000L), bitrate1500k, 800000L);
        n = (lo4) ladder;
        lo4 ladder2 = nu2.a(Long.valueOf(1500000L), Long.valueOf(1000000L), Long.valueOf(730000L), Long.valueOf(440000L), Long.valueOf(170000L));
        o = (lo4) ladder2;
        lo4 ladder3 = nu2.a(Long.valueOf(2200000L), Long.valueOf(1400000L), Long.valueOf(1100000L), Long.valueOf(910000L), Long.valueOf(620000L));
        p = (lo4) ladder3;
        lo4 ladder4 = nu2.a(Long.valueOf(3000000L), Long.valueOf(1900000L), Long.valueOf(1400000L), Long.valueOf(1000000L), Long.valueOf(660000L));
        q = (lo4) ladder4;
        lo4 ladder5 = nu2.a(Long.valueOf(6000000L), Long.valueOf(4100000L), Long.valueOf(3200000L), Long.valueOf(1800000L), Long.valueOf(1000000L));
        r = (lo4) ladder5;
        lo4 ladder6 = nu2.a(Long.valueOf(2800000L), Long.valueOf(2400000L), Long.valueOf(1600000L), Long.valueOf(1100000L), Long.valueOf(950000L));
        s = (lo4) ladder6;
    }

}
