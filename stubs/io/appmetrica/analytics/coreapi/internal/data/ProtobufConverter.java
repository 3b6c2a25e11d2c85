// Stand-in for AppMetrica's ProtobufConverter (model <-> protobuf message), from its callers.
package io.appmetrica.analytics.coreapi.internal.data;

public interface ProtobufConverter<M, P> {
    P fromModel(M model);

    M toModel(P protobuf);
}
