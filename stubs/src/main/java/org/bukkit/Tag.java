// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

import java.util.EnumSet;
import java.util.Set;

public interface Tag<T extends Keyed> extends Keyed {
    Tag<Material> WOOL = new MaterialTag("wool", EnumSet.of(Material.WHITE_WOOL));

    boolean isTagged(T item);

    Set<T> getValues();

    final class MaterialTag implements Tag<Material> {
        private final NamespacedKey key;
        private final Set<Material> values;

        MaterialTag(String name, Set<Material> values) {
            this.key = NamespacedKey.minecraft(name);
            this.values = values;
        }

        @Override
        public boolean isTagged(Material item) {
            return values.contains(item);
        }

        @Override
        public Set<Material> getValues() {
            return values;
        }

        @Override
        public NamespacedKey getKey() {
            return key;
        }
    }
}
