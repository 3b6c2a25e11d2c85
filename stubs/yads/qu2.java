// Stand-in for the Yandex Mobile Ads SDK internal yads.qu2 (an immutable map: network type -> initial bitrate), from its callers.
package yads;

import java.util.LinkedHashMap;
import java.util.Map;

public final class qu2 {
    private final Map<Object, Object> map;

    private qu2(Map<?, ?> map) {
        this.map = new LinkedHashMap<>(map);
    }

    public static qu2 a(Map<?, ?> map) {
        return new qu2(map);
    }

    /** The value for key, or null when there is none. */
    public Object get(Object key) {
        return map.get(key);
    }
}
