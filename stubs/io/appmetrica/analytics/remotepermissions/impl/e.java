// Stand-in for AppMetrica's remote-permissions model e (the set of permission names), from its callers.
package io.appmetrica.analytics.remotepermissions.impl;

import java.util.Set;

public final class e {
    public final Set<String> a;

    public e(Set<String> a) {
        this.a = a;
    }
}
