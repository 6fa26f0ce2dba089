// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public enum Particle implements Keyed {
    ANGRY_VILLAGER, BLOCK, BUBBLE, DRIPPING_LAVA, DRIPPING_WATER, DUST, EFFECT, ELDER_GUARDIAN, ENCHANT, ENCHANTED_HIT, ENTITY_EFFECT, EXPLOSION, EXPLOSION_EMITTER, FIREWORK, FISHING, GUST_EMITTER_LARGE, HAPPY_VILLAGER, INSTANT_EFFECT, ITEM, ITEM_SLIME, ITEM_SNOWBALL, LARGE_SMOKE, MYCELIUM, NOTE, POOF, RAIN, SMOKE, SPLASH, TOTEM_OF_UNDYING, UNDERWATER, WITCH;

    public Class<?> getDataType() {
        return switch (this) {
            case DUST -> DustOptions.class;
            case BLOCK -> BlockData.class;
            case ITEM -> ItemStack.class;
            case ENTITY_EFFECT -> Color.class;
            default -> Void.class;
        };
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }
    }
}
