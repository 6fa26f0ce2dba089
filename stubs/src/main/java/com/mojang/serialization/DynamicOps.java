// Stand-in for the game's Mojang libraries (com.mojang): only what the plug-in calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

public interface DynamicOps<T> {
    T empty();

    T emptyMap();

    T createString(String value);

    T createNumeric(Number value);

    default T createInt(int value) { return createNumeric(value); }

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<MapLike<T>> getMap(T input);

    DataResult<T> mergeToMap(T map, T key, T value);

    default DataResult<T> mergeToMap(T map, MapLike<T> values) {
        DataResult<T> result = DataResult.success(map);
        for (Pair<T, T> e : (Iterable<Pair<T, T>>) values.entries()::iterator) {
            result = result.flatMap(m -> mergeToMap(m, e.getFirst(), e.getSecond()));
        }
        return result;
    }

    default DataResult<T> get(T input, String key) {
        return getMap(input).flatMap(map -> {
            T value = map.get(key);
            return value == null ? DataResult.error(() -> "No key " + key) : DataResult.success(value);
        });
    }

    T set(T input, String key, T value);

    T remove(T input, String key);

    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked") U same = (U) input;
            return same;
        }
        throw new UnsupportedOperationException("Conversion between formats");
    }
}
