// Stand-in for AppMetrica's remote-permissions protobuf message d (the permissions as UTF-8 byte arrays), from its callers.
package io.appmetrica.analytics.remotepermissions.impl;

public final class d {
    public byte[][] a;
}
