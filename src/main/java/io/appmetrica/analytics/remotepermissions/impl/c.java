/*
 * Converts between a model holding a collection of strings and a message holding an array of byte
 * arrays. Each string is encoded as UTF-8 on the way out and decoded on the way back. The untyped
 * fromModel and toModel entry points cast their argument and delegate to the two typed a
 * overloads.
 */
package io.appmetrica.analytics.remotepermissions.impl;

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.text.Charsets;

public final class c implements ProtobufConverter {

    public final d a(e value) {
        d protobuf = new d();
        Iterable permissions = value.a;
        // Sizes the list from the source when it is a Collection; otherwise it starts at capacity
        // 10.
        Collection encoded = new ArrayList(CollectionsKt.collectionSizeOrDefault(permissions, 10));
        for (Object item : permissions) {
            String it = (String) item;
            Charset charset = Charsets.UTF_8;
            byte[] bytes = it.getBytes(charset);
            encoded.add(bytes);
        }
        List encodedList = (List) encoded;
        protobuf.a = (byte[][]) encodedList.toArray(new byte[0][]);
        return protobuf;
    }

    public final e a(d protobuf) {
        Set set;
        byte[][] encoded = protobuf.a;
        // A null array yields an empty set rather than failing.
        if (encoded != null) {
            Collection decoded = new ArrayList(encoded.length);
            for (byte[] it : encoded) {
                Charset charset = Charsets.UTF_8;
                String str = new String(it, charset);
                decoded.add(str);
            }
            Iterable decodedList = (List) decoded;
            // Duplicates collapse here, so encoding ["x", "x"] and decoding it gives back just
            // {"x"}.
            set = CollectionsKt.toSet(decodedList);
        } else {
            set = EmptySet.INSTANCE;
        }
        return new e(set);
    }

    @Override
    public final Object fromModel(Object model) {
        return a((e) model);
    }

    @Override
    public final Object toModel(Object protobuf) {
        return a((d) protobuf);
    }
}
