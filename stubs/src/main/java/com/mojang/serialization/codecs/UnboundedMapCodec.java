// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.UnboundedMapCodec (dgmodules stubs): a map as a JSON object with string keys.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record UnboundedMapCodec<K, V>(Codec<K> keyCodec, Codec<V> elementCodec) implements Codec<Map<K, V>> {
    public DataResult<JsonElement> encodeJson(Map<K, V> map) {
        JsonObject out = new JsonObject();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            DataResult<JsonElement> key = keyCodec.encodeJson(entry.getKey());
            DataResult<JsonElement> value = elementCodec.encodeJson(entry.getValue());
            var error = key.error().or(value::error);
            if (error.isPresent()) {
                return DataResult.error(error.get().messageSupplier());
            }
            if (!(key.getOrThrow() instanceof JsonPrimitive p && p.isString())) {
                return DataResult.error(() -> "Map key is not a string: " + key.getOrThrow());
            }
            out.add(p.getAsString(), value.getOrThrow());
        }
        return DataResult.success(out);
    }

    public DataResult<Map<K, V>> decodeJson(JsonElement json) {
        if (!(json instanceof JsonObject object)) {
            return DataResult.error(() -> "Not a map: " + json);
        }
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            DataResult<K> key = keyCodec.decodeJson(new JsonPrimitive(entry.getKey()));
            DataResult<V> value = elementCodec.decodeJson(entry.getValue());
            // Decoding stops at the first bad entry and returns no partial map, whereas
            // DataFixerUpper keeps going and returns the good entries as a partial result
            // alongside the error.
            if (key.isError() || value.isError()) {
                String message = key.error().map(e -> e.message()).orElseGet(() -> value.error().orElseThrow().message());
                return DataResult.error(() -> "Map entry " + entry.getKey() + ": " + message);
            }
            map.put(key.getOrThrow(), value.getOrThrow());
        }
        return DataResult.success(Collections.unmodifiableMap(map));
    }
}
