// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
// Getters named by letters (a, c, d, e, g, h, i, m) are the Optional getters of the obfuscated callers.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    public static final TagType<CompoundTag> TYPE = TagType.named("COMPOUND");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public TagType<?> getType() { return TYPE; }

    public Set<String> getAllKeys() { return tags.keySet(); }
    public Set<String> keySet() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public Tag a(String key) { return get(key); }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public void remove(String key) { tags.remove(key); }

    public void putByte(String key, byte v) { put(key, ByteTag.valueOf(v)); }
    public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }
    public void putDouble(String key, double v) { put(key, DoubleTag.valueOf(v)); }
    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }

    private Number number(String key) {
        Tag tag = tags.get(key);
        if (tag instanceof ByteTag t) return t.value();
        if (tag instanceof ShortTag t) return t.value();
        if (tag instanceof IntTag t) return t.value();
        if (tag instanceof FloatTag t) return t.value();
        if (tag instanceof DoubleTag t) return t.value();
        return null;
    }

    public byte getByte(String key) { Number n = number(key); return n == null ? 0 : n.byteValue(); }
    public short getShort(String key) { Number n = number(key); return n == null ? 0 : n.shortValue(); }
    public int getInt(String key) { Number n = number(key); return n == null ? 0 : n.intValue(); }
    public float getFloat(String key) { Number n = number(key); return n == null ? 0 : n.floatValue(); }
    public double getDouble(String key) { Number n = number(key); return n == null ? 0 : n.doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String key) { return tags.get(key) instanceof ListTag l ? l : new ListTag(); }
    public boolean hasUUID(String key) {
        try {
            UUID.fromString(getString(key));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public Optional<Byte> c(String key) { return Optional.ofNullable(number(key)).map(Number::byteValue); }
    public Optional<Short> d(String key) { return Optional.ofNullable(number(key)).map(Number::shortValue); }
    public Optional<Integer> e(String key) { return Optional.ofNullable(number(key)).map(Number::intValue); }
    public Optional<Float> g(String key) { return Optional.ofNullable(number(key)).map(Number::floatValue); }
    public Optional<Double> h(String key) { return Optional.ofNullable(number(key)).map(Number::doubleValue); }
    public Optional<String> i(String key) { return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty(); }
    public Optional<CompoundTag> m(String key) { return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty(); }

    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(e.getKey(), e.getValue().copy());
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            String key = e.getKey().matches("[A-Za-z0-9._+-]+") ? e.getKey() : StringTag.valueOf(e.getKey()).toString();
            out.append(first ? "" : ",").append(key).append(':').append(e.getValue());
            first = false;
        }
        return out.append('}').toString();
    }
}
