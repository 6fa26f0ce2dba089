// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Components by type; the value type of most types is left to the caller (the versions disagree). */
public interface DataComponentMap {
    DataComponentMap EMPTY = new Simple(new LinkedHashMap<>());

    Map<DataComponentType<?>, Object> asMap();

    @SuppressWarnings("unchecked")
    default <T> T get(DataComponentType<? super T> type) { return (T) asMap().get(type); }

    @SuppressWarnings("unchecked")
    default <T> T getOrDefault(DataComponentType<? super T> type, T fallback) { return (T) asMap().getOrDefault(type, fallback); }

    default boolean has(DataComponentType<?> type) { return asMap().containsKey(type); }

    default Set<DataComponentType<?>> keySet() { return asMap().keySet(); }

    default int size() { return asMap().size(); }

    record Simple(Map<DataComponentType<?>, Object> asMap) implements DataComponentMap {
    }
}
