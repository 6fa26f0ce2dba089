// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public enum Particle implements Keyed {
    // the particles of the game version the server reports (1.21.8)
    POOF, EXPLOSION, EXPLOSION_EMITTER, FIREWORK, BUBBLE, SPLASH, FISHING, UNDERWATER, CRIT, ENCHANTED_HIT, SMOKE,
    LARGE_SMOKE, EFFECT, INSTANT_EFFECT, ENTITY_EFFECT, WITCH, DRIPPING_WATER, DRIPPING_LAVA, ANGRY_VILLAGER,
    HAPPY_VILLAGER, MYCELIUM, NOTE, PORTAL, ENCHANT, FLAME, LAVA, CLOUD, DUST, ITEM_SNOWBALL, ITEM_SLIME, HEART, ITEM,
    BLOCK, RAIN, ELDER_GUARDIAN, DRAGON_BREATH, END_ROD, DAMAGE_INDICATOR, SWEEP_ATTACK, FALLING_DUST, TOTEM_OF_UNDYING,
    SPIT, SQUID_INK, BUBBLE_POP, CURRENT_DOWN, BUBBLE_COLUMN_UP, NAUTILUS, DOLPHIN, SNEEZE, CAMPFIRE_COSY_SMOKE,
    CAMPFIRE_SIGNAL_SMOKE, COMPOSTER, FLASH, FALLING_LAVA, LANDING_LAVA, FALLING_WATER, DRIPPING_HONEY, FALLING_HONEY,
    LANDING_HONEY, FALLING_NECTAR, SOUL_FIRE_FLAME, ASH, CRIMSON_SPORE, WARPED_SPORE, SOUL, DRIPPING_OBSIDIAN_TEAR,
    FALLING_OBSIDIAN_TEAR, LANDING_OBSIDIAN_TEAR, REVERSE_PORTAL, WHITE_ASH, DUST_COLOR_TRANSITION, VIBRATION,
    FALLING_SPORE_BLOSSOM, SPORE_BLOSSOM_AIR, SMALL_FLAME, SNOWFLAKE, DRIPPING_DRIPSTONE_LAVA, FALLING_DRIPSTONE_LAVA,
    DRIPPING_DRIPSTONE_WATER, FALLING_DRIPSTONE_WATER, GLOW_SQUID_INK, GLOW, WAX_ON, WAX_OFF, ELECTRIC_SPARK, SCRAPE,
    SONIC_BOOM, SCULK_SOUL, SCULK_CHARGE, SCULK_CHARGE_POP, SHRIEK, CHERRY_LEAVES, PALE_OAK_LEAVES, TINTED_LEAVES,
    EGG_CRACK, DUST_PLUME, WHITE_SMOKE, GUST, SMALL_GUST, GUST_EMITTER_LARGE, GUST_EMITTER_SMALL,
    TRIAL_SPAWNER_DETECTION, TRIAL_SPAWNER_DETECTION_OMINOUS, VAULT_CONNECTION, INFESTED, ITEM_COBWEB, DUST_PILLAR,
    OMINOUS_SPAWNING, RAID_OMEN, TRIAL_OMEN, BLOCK_CRUMBLE, FIREFLY, TRAIL, BLOCK_MARKER;

    public Class<?> getDataType() {
        return switch (this) {
            case DUST -> DustOptions.class;
            case BLOCK, FALLING_DUST, BLOCK_MARKER, DUST_PILLAR, BLOCK_CRUMBLE -> BlockData.class;
            case ITEM -> ItemStack.class;
            case ENTITY_EFFECT, TINTED_LEAVES -> Color.class;
            case DUST_COLOR_TRANSITION -> DustTransition.class;
            case VIBRATION -> Vibration.class;
            case SCULK_CHARGE -> Float.class;
            case SHRIEK -> Integer.class;
            case TRAIL -> Trail.class;
            default -> Void.class;
        };
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /** The data types of DUST_COLOR_TRANSITION and TRAIL, named only by getDataType. */
    public static final class DustTransition {
    }

    public static final class Trail {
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
