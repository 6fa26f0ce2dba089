// Stand-in for the game server API (org.bukkit.entity): only what the plug-in calls.
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    UNKNOWN, BAT, ENDER_PEARL, ARMADILLO, ARMOR_STAND, ARROW, AXOLOTL, BEE, BLAZE, BOAT, BOGGED, BREEZE, CAMEL, CAT, CAVE_SPIDER, CHEST_BOAT, CHEST_MINECART, CHICKEN, COD, COMMAND_BLOCK_MINECART, COW, DONKEY, DRAGON_FIREBALL, DROWNED, EGG, ELDER_GUARDIAN, ENDERMAN, ENDERMITE, ENDER_DRAGON, END_CRYSTAL, EVOKER, EVOKER_FANGS, EXPERIENCE_BOTTLE, EXPERIENCE_ORB, EYE_OF_ENDER, FALLING_BLOCK, FIREBALL, FIREWORK_ROCKET, FISHING_BOBBER, FURNACE_MINECART, GHAST, GLOW_ITEM_FRAME, HOPPER_MINECART, HORSE, HUSK, ILLUSIONER, INTERACTION, IRON_GOLEM, ITEM, ITEM_DISPLAY, ITEM_FRAME, LEASH_KNOT, LIGHTNING_BOLT, LLAMA, LLAMA_SPIT, MAGMA_CUBE, MARKER, MINECART, MOOSHROOM, MULE, OMINOUS_ITEM_SPAWNER, PARROT, PHANTOM, PIG, PIGLIN, PIGLIN_BRUTE, PILLAGER, PLAYER, POTION, PUFFERFISH, RABBIT, RAVAGER, SALMON, SHEEP, SHULKER, SKELETON, SKELETON_HORSE, SLIME, SMALL_FIREBALL, SNIFFER, SNOWBALL, SNOW_GOLEM, SPAWNER_MINECART, SPECTRAL_ARROW, SPIDER, SQUID, STRAY, STRIDER, TADPOLE, TEXT_DISPLAY, TNT, TNT_MINECART, TRADER_LLAMA, TRIDENT, TROPICAL_FISH, TURTLE, VEX, VILLAGER, VINDICATOR, WANDERING_TRADER, WARDEN, WIND_CHARGE, WITCH, WITHER, WITHER_SKELETON, WITHER_SKULL, WOLF, ZOGLIN, ZOMBIE, ZOMBIE_HORSE, ZOMBIE_VILLAGER, ZOMBIFIED_PIGLIN;

    /** The API type a spawned entity of this kind implements (a plain Mob for the kinds not modelled). */
    public Class<? extends Entity> getEntityClass() {
        return switch (this) {
            case PLAYER -> Player.class;
            case ARMOR_STAND -> ArmorStand.class;
            case ITEM -> Item.class;
            case ITEM_FRAME -> ItemFrame.class;
            case GLOW_ITEM_FRAME -> GlowItemFrame.class;
            case ITEM_DISPLAY -> ItemDisplay.class;
            case EXPERIENCE_ORB -> ExperienceOrb.class;
            case TNT -> TNTPrimed.class;
            case ARROW -> Arrow.class;
            case SLIME -> Slime.class;
            case ZOMBIE -> Zombie.class;
            default -> Mob.class;
        };
    }

    public static EntityType fromClass(Class<? extends Entity> clazz) {
        for (EntityType t : values()) {
            if (t != UNKNOWN && t.getEntityClass() == clazz && clazz != Mob.class) return t;
        }
        return UNKNOWN;
    }

    public static EntityType fromName(String name) {
        if (name == null) return null;
        for (EntityType t : values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }
        return null;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
