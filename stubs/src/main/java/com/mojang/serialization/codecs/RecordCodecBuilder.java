// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder (dgmodules stubs): record codecs from field groups.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static final class Mu<O> implements K1 {
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        // Casts whatever the builder returns straight to a RecordCodecBuilder and takes its
        // MapCodec, so the builder must return the result of a Products apply; DataFixerUpper's
        // version builds the codec from the returned App through its Instance.
        return ((RecordCodecBuilder<O, O>) builder.apply(new Instance<>())).codec;
    }

    /** Joins field builders into one builder of R = O; {@code ctor} gets the decoded field values in order. */
    @SafeVarargs
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <F extends K1, R> App<F, R> build(Function<Object[], R> ctor, App<F, ?>... apps) {
        RecordCodecBuilder<Object, Object>[] fields = new RecordCodecBuilder[apps.length];
        for (int i = 0; i < apps.length; i++) {
            fields[i] = (RecordCodecBuilder<Object, Object>) apps[i];
        }
        MapCodec<R> joined = new MapCodec<>() {
            public DataResult<R> decode(JsonObject input) {
                Object[] values = new Object[fields.length];
                StringBuilder errors = new StringBuilder();
                for (int i = 0; i < fields.length; i++) {
                    DataResult<Object> r = fields[i].codec.decode(input);
                    if (r instanceof DataResult.Success<Object> s) {
                        values[i] = s.value();
                    } else {
                        errors.append(errors.isEmpty() ? "" : "; ").append(r.error().orElseThrow().message());
                    }
                }
                return errors.isEmpty() ? DataResult.success(ctor.apply(values)) : DataResult.error(errors::toString);
            }

            public DataResult<JsonObject> encode(R value, JsonObject output) {
                StringBuilder errors = new StringBuilder();
                for (RecordCodecBuilder<Object, Object> field : fields) {
                    field.codec.encode(field.getter.apply(value), output).error()
                            .ifPresent(e -> errors.append(errors.isEmpty() ? "" : "; ").append(e.message()));
                }
                return errors.isEmpty() ? DataResult.success(output) : DataResult.error(errors::toString);
            }
        };
        return (App<F, R>) (Object) new RecordCodecBuilder<R, R>(Function.identity(), joined);
    }

    /**
     * This Instance only groups fields, and only up to six of them; DataFixerUpper's is a full
     * Applicative with point, ap and map, and it groups up to sixteen fields.
     */
    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> {
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4,
                App<RecordCodecBuilder.Mu<O>, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4,
                App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }
    }
}
