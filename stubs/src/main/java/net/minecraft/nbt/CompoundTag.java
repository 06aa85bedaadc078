// Stand-in for Minecraft's CompoundTag (dgmodules stubs): string-keyed numbers, strings and tags.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) { tags.put(key, (byte) (value ? 1 : 0)); }
    public void putInt(String key, int value) { tags.put(key, value); }
    public void putLong(String key, long value) { tags.put(key, value); }
    public void putFloat(String key, float value) { tags.put(key, value); }
    public void putString(String key, String value) { tags.put(key, value); }
    public Tag put(String key, Tag value) { return tags.put(key, value) instanceof Tag t ? t : null; }

    private Number number(String key) { return tags.get(key) instanceof Number n ? n : 0; }
    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public String getString(String key) { return tags.get(key) instanceof String s ? s : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /**
     * Numbers and strings are stored as plain Java values, so this gives null for them, unlike
     * Minecraft, where every entry is a Tag.
     */
    public Tag get(String key) { return tags.get(key) instanceof Tag t ? t : null; }
    public boolean contains(String key) { return tags.containsKey(key); }
    public void remove(String key) { tags.remove(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof Tag t ? t.copy() : v));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints the map form, not Minecraft's SNBT text.
     */
    @Override public String toString() { return tags.toString(); }
}
