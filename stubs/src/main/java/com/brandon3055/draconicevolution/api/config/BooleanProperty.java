// Stand-in for Draconic Evolution's BooleanProperty (dgmodules stubs).
package com.brandon3055.draconicevolution.api.config;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.*;
import net.minecraft.world.item.ItemStack;

import java.util.Objects;

public class BooleanProperty extends ConfigProperty {
    /** A display name as its translation key, or "#" + its text when it is not translatable. */
    private static Component label(String s) { return s.startsWith("#") ? Component.literal(s.substring(1)) : Component.translatable(s); }
    private static String label(Component c) { return c.getContents() instanceof TranslatableContents t ? t.getKey() : "#" + c.getString(); }
    private static final Codec<Component> LABEL = Codec.STRING.xmap(BooleanProperty::label, BooleanProperty::label);
    private static final StreamCodec<ByteBuf, Component> LABEL_STREAM = ByteBufCodecs.STRING_UTF8.map(BooleanProperty::label, BooleanProperty::label);

    public static final Codec<BooleanProperty> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(ConfigProperty::getName),
            LABEL.fieldOf("display_name").forGetter(ConfigProperty::getDisplayName),
            Codec.BOOL.fieldOf("value").forGetter(BooleanProperty::getValue))
            .apply(i, BooleanProperty::new));
    public static final StreamCodec<ByteBuf, BooleanProperty> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ConfigProperty::getName, LABEL_STREAM, ConfigProperty::getDisplayName,
            ByteBufCodecs.BOOL, BooleanProperty::getValue, BooleanProperty::new);

    private boolean value;

    public BooleanProperty(String name, Component displayName, boolean defaultValue) {
        super(name, displayName);
        value = defaultValue;
    }

    public boolean getValue() { return value; }
    public void setValue(boolean value) { this.value = value; }
    /** Sets the value for the given host stack and calls the change listener with it. */
    public void setValue(boolean value, ItemStack stack) { this.value = value; onValueChanged(stack); }

    @Override public Component getDisplayValue() { return Component.translatable(value ? "gui.yes" : "gui.no"); }
    @Override public void onClick(ItemStack stack) { setValue(!value, stack); }
    @Override public BooleanProperty copy() { return new BooleanProperty(getName(), getDisplayName(), value); }

    @Override public boolean equals(Object o) { return o instanceof BooleanProperty p && p.getName().equals(getName()) && p.value == value; }
    @Override public int hashCode() { return Objects.hash(getName(), value); }
}
