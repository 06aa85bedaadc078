// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (dgmodules stubs): fields read from/written into a Gson JsonObject.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Function;

/**
 * Fields are read from and written into a Gson JsonObject only; DataFixerUpper's MapCodec works on
 * any format through DynamicOps and MapLike.
 */
public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonObject input);

    public abstract DataResult<JsonObject> encode(A value, JsonObject output);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public DataResult<S> decode(JsonObject input) {
                return self.decode(input).map(to);
            }

            public DataResult<JsonObject> encode(S value, JsonObject output) {
                return self.encode(from.apply(value), output);
            }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public DataResult<JsonElement> encodeJson(A value) {
                return self.encode(value, new JsonObject()).map(o -> o);
            }

            public DataResult<A> decodeJson(JsonElement json) {
                return json instanceof JsonObject o ? self.decode(o) : DataResult.error(() -> "Not a map: " + json);
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        MapCodec<Optional<A>> optional = optionalField(name, codec);
        return new MapCodec<>() {
            public DataResult<A> decode(JsonObject input) {
                return optional.decode(input).flatMap(o -> o.isPresent() ? DataResult.success(o.get())
                        : DataResult.error(() -> "No key " + name + " in " + input));
            }

            public DataResult<JsonObject> encode(A value, JsonObject output) {
                return optional.encode(Optional.of(value), output);
            }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec) {
        return new MapCodec<>() {
            public DataResult<Optional<A>> decode(JsonObject input) {
                JsonElement e = input.get(name);
                return e == null || e instanceof JsonNull ? DataResult.success(Optional.empty()) : codec.decodeJson(e).map(Optional::of);
            }

            public DataResult<JsonObject> encode(Optional<A> value, JsonObject output) {
                return value.isEmpty() ? DataResult.success(output) : codec.encodeJson(value.get()).map(j -> {
                    output.add(name, j);
                    return output;
                });
            }
        };
    }
}
