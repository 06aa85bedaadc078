// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (dgmodules stubs): real encode/decode over Gson JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.codecs.UnboundedMapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = make(v -> DataResult.success(new JsonPrimitive(v)), j -> j instanceof JsonPrimitive p && p.isBoolean()
            ? DataResult.success(p.getAsBoolean()) : number(j).map(n -> n.byteValue() != 0));
    Codec<Integer> INT = numeric(Number::intValue);
    Codec<Long> LONG = numeric(Number::longValue);
    Codec<Float> FLOAT = numeric(Number::floatValue);
    Codec<Double> DOUBLE = numeric(Number::doubleValue);
    Codec<String> STRING = make(v -> DataResult.success(new JsonPrimitive(v)), j -> j instanceof JsonPrimitive p && p.isString()
            ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + j));

    DataResult<JsonElement> encodeJson(A value);

    DataResult<A> decodeJson(JsonElement json);

    /**
     * Always encodes to Gson JSON first and hands that tree to ops.fromJson; DataFixerUpper's
     * codecs write straight into the ops' own format, so an ops here needs only a JSON bridge.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        return encodeJson(value).map(ops::fromJson);
    }

    /**
     * Converts the input to JSON with ops.toJson before decoding; DataFixerUpper's parse reads the
     * input through the ops directly.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decodeJson(ops.toJson(input));
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value must be within range [" + min + ";" + max + "]: " + v));
    }

    static <K, V> UnboundedMapCodec<K, V> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new UnboundedMapCodec<>(keyCodec, elementCodec);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    default Codec<List<A>> listOf() {
        return make(list -> {
            JsonArray array = new JsonArray();
            for (A a : list) {
                DataResult<JsonElement> r = encodeJson(a);
                if (r instanceof DataResult.Error<JsonElement> e) {
                    return DataResult.error(e.messageSupplier());
                }
                array.add(r.getOrThrow());
            }
            return DataResult.success(array);
        }, j -> {
            if (!(j instanceof JsonArray array)) {
                return DataResult.error(() -> "Not a list: " + j);
            }
            List<A> list = new ArrayList<>();
            for (JsonElement element : array) {
                DataResult<A> r = decodeJson(element);
                if (r instanceof DataResult.Error<A> e) {
                    return DataResult.error(e.messageSupplier());
                }
                list.add(r.getOrThrow());
            }
            return DataResult.success(List.copyOf(list));
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return make(s -> encodeJson(from.apply(s)), j -> decodeJson(j).map(to));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return make(s -> encodeJson(from.apply(s)), j -> decodeJson(j).flatMap(a -> to.apply(a).map(s -> (S) s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return make(s -> from.apply(s).flatMap(a -> encodeJson((A) a)), j -> decodeJson(j).flatMap(a -> to.apply(a).map(s -> (S) s)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    private static <A> Codec<A> make(Function<A, DataResult<JsonElement>> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            public DataResult<JsonElement> encodeJson(A value) {
                return encoder.apply(value);
            }

            public DataResult<A> decodeJson(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    private static DataResult<Number> number(JsonElement j) {
        if (j instanceof JsonPrimitive p && (p.isNumber() || p.isBoolean())) {
            return DataResult.success(p.isNumber() ? p.getAsNumber() : p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + j);
    }

    private static <N extends Number> Codec<N> numeric(Function<Number, N> convert) {
        return make(v -> DataResult.success(new JsonPrimitive(v)), j -> number(j).map(convert));
    }
}
