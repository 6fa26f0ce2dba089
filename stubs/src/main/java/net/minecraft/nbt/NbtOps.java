// Stand-in for the game's Mojang libraries (com.mojang): only what the plug-in calls.
package net.minecraft.nbt;

import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override public Tag empty() { return new CompoundTag(); }
    @Override public Tag emptyMap() { return new CompoundTag(); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createNumeric(Number value) {
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof ByteTag t) return DataResult.success(t.value());
        if (input instanceof ShortTag t) return DataResult.success(t.value());
        if (input instanceof IntTag t) return DataResult.success(t.value());
        if (input instanceof FloatTag t) return DataResult.success(t.value());
        if (input instanceof DoubleTag t) return DataResult.success(t.value());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(new MapLike<>() {
            @Override public Tag get(Tag key) { return c.get(key.getAsString()); }
            @Override public Tag get(String key) { return c.get(key); }
            @Override public Stream<Pair<Tag, Tag>> entries() {
                return c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k)));
            }
        });
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + map);
        CompoundTag copy = c.copy();
        copy.put(key.getAsString(), value);
        return DataResult.success(copy);
    }

    @Override
    public Tag set(Tag input, String key, Tag value) {
        CompoundTag copy = input instanceof CompoundTag c ? c.copy() : new CompoundTag();
        copy.put(key, value);
        return copy;
    }

    @Override
    public Tag remove(Tag input, String key) {
        if (!(input instanceof CompoundTag c)) return input;
        CompoundTag copy = c.copy();
        copy.remove(key);
        return copy;
    }
}
