// Stand-in for Minecraft's DataComponentType (dgmodules stubs): a typed item-stack component key.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    static <T> Builder<T> builder() { return new Builder<>(); }

    /** Null for a transient component. */
    Codec<T> codec();

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * Here a missing streamCodec stays null and nothing is checked; Minecraft derives it from
         * the codec and fails if both are absent.
         */
        public DataComponentType<T> build() {
            Codec<T> c = codec;
            StreamCodec<? super RegistryFriendlyByteBuf, T> s = streamCodec;
            return new DataComponentType<>() {
                public Codec<T> codec() { return c; }
                public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return s; }
            };
        }
    }
}
