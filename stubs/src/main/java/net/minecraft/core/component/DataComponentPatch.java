// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** The components an item stack sets over its item's defaults. */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(new LinkedHashMap<>());
    private final Map<DataComponentType<?>, Optional<?>> map;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) { return (Optional<? extends T>) map.get(type); }

    public boolean isEmpty() { return map.isEmpty(); }

    public int size() { return map.size(); }

    @Override
    public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.map.equals(map); }

    @Override
    public int hashCode() { return map.hashCode(); }
}
