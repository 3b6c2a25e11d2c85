// Stand-in for the Yandex Mobile Ads SDK internal yads.f85 (the bandwidth meter's sliding window of samples), from its callers.
package yads;

import java.util.ArrayList;

public final class f85 {
    /** The weight the window slides over. */
    public final int a;
    /** The samples in the window. */
    public final ArrayList<Object> b = new ArrayList<>();
    /** The window's counters, which an empty window has at -1, 0 and 0. */
    public int d = -1;
    public int e;
    public int f;

    public f85(int slideWeight) {
        this.a = slideWeight;
    }
}
