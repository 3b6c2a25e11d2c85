// Stand-in for the Yandex Mobile Ads SDK internal yads.lo4 (an immutable ordered list, here the bitrate ladders), from its callers.
package yads;

import java.util.AbstractList;

public final class lo4 extends AbstractList<Object> {
    private final Object[] items;

    lo4(Object[] items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
