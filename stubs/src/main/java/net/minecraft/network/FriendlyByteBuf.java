// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (dgmodules stubs): a netty ByteBuf over the wrapped buffer's memory
// (own reader/writer indices, copied from it at construction) with Minecraft's VarInt/UUID/enum/string/id encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    /**
     * With separate indices, bytes written here do not move the source's writer index, unlike
     * Minecraft, whose FriendlyByteBuf delegates every call, indices included, to the source.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int i = 0; ; i++) {
            if (i == 5) {
                throw new DecoderException("VarInt too big");
            }
            byte b = buf.readByte();
            value |= (b & 127) << 7 * i;
            if ((b & 128) == 0) {
                return value;
            }
        }
    }

    public static ByteBuf writeVarInt(ByteBuf buf, int value) {
        for (; (value & ~127) != 0; value >>>= 7) {
            buf.writeByte(value & 127 | 128);
        }
        return buf.writeByte(value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i == 10) {
                throw new DecoderException("VarLong too big");
            }
            byte b = buf.readByte();
            value |= (long) (b & 127) << 7 * i;
            if ((b & 128) == 0) {
                return value;
            }
        }
    }

    public static ByteBuf writeVarLong(ByteBuf buf, long value) {
        for (; (value & ~127L) != 0; value >>>= 7) {
            buf.writeByte((int) (value & 127) | 128);
        }
        return buf.writeByte((int) value);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int bytes = readVarInt(buf);
        if (bytes < 0 || bytes > maxLength * 3 || bytes > buf.readableBytes()) {
            throw new DecoderException("Bad string length " + bytes + " (max " + maxLength + " characters, " + buf.readableBytes() + " bytes readable)");
        }
        String s = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
        buf.skipBytes(bytes);
        if (s.length() > maxLength) {
            throw new DecoderException("String too long (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public static ByteBuf writeUtf(ByteBuf buf, CharSequence text, int maxLength) {
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        if (text.length() > maxLength || bytes.length > maxLength * 3) {
            throw new EncoderException("String too big (" + text.length() + " characters, max " + maxLength + ")");
        }
        return writeVarInt(buf, bytes.length).writeBytes(bytes);
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public long readVarLong() {
        return readVarLong(this);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        writeVarLong(this, value);
        return this;
    }

    public String readUtf() {
        return readUtf(this, MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        return readUtf(this, maxLength);
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        writeUtf(this, text, maxLength);
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }
}
