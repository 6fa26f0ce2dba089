/*
 * Converts configuration strings into Bukkit enum and registry values, returning null or a
 * caller-chosen default instead of throwing when a name is blank or unknown. The generic helpers
 * wrap Enum.valueOf. The type-specific parsers build on them with tables that map older constant
 * names to current ones, plus fallbacks such as uppercasing or lowercase namespaced keys, so
 * configs that use older names keep loading.
 */
package itemsadder.block;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

public class EnumParser {
    /**
     * The match is exact and case-sensitive; any exception from Enum.valueOf, including the
     * NullPointerException for a null name, yields false.
     */
    public static boolean isValidEnum(String name, Class<?> clazz) {
        try {
            Enum.valueOf((Class<Enum>) clazz, name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable public static <E extends Enum<E>> E parseEnumOrNull(String name, Class<E> clazz) {
        return parseEnumOrDefault(name, clazz, null);
    }

    /**
     * Blank names (null, empty or whitespace only, per StringUtils.isBlank) return def without a
     * lookup; otherwise the name must match a constant exactly, so 'stone' fails where 'STONE'
     * works.
     */
    public static <E extends Enum<E>> E parseEnumOrDefault(String name, Class<E> clazz, E def) {
        if (StringUtils.isBlank(name)) {
            return def;
        }
        try {
            return Enum.valueOf(clazz, name);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The runnable runs only for a non-blank name that matches no constant, for example to log it;
     * blank input returns def silently.
     */
    public static <E extends Enum<E>> E parseEnumOrRunOnFail(String name, Class<E> clazz, E def, Runnable runnable) {
        if (StringUtils.isBlank(name)) {
            return def;
        }
        try {
            return Enum.valueOf(clazz, name);
        } catch (Exception e) {
            runnable.run();
            return def;
        }
    }

    /**
     * A null name returns the given default; other names are uppercased first, so 'ambient' parses
     * as AMBIENT.
     */
    public static SoundCategory parseSoundCategory(@Nullable String soundCategory, SoundCategory defaultSoundCategory) {
        if (soundCategory == null) {
            return defaultSoundCategory;
        }
        return parseEnumOrDefault(soundCategory.toUpperCase(), SoundCategory.class, SoundCategory.MASTER);
    }

    public static SoundCategory parseSoundCategoryOrMaster(@Nullable String soundCategory) {
        return parseSoundCategory(soundCategory, SoundCategory.MASTER);
    }

    @Nullable public static ItemFlag parseItemFlag(String flag) {
        if (flag == null) {
            return null;
        }
        // The older name is checked before the enum lookup, because it is not a constant of
        // ItemFlag.
        if (flag.equals("HIDE_POTION_EFFECTS")) {
            // Legacy name of this flag, kept so older configs still work
            return ItemFlag.HIDE_ADDITIONAL_TOOLTIP;
        }
        return parseEnumOrNull(flag, ItemFlag.class);
    }

    /**
     * Resolves in three steps: the switch maps older constant names to current ones, any other
     * name is tried as an exact constant, and only then is the lowercased name matched against
     * each particle's namespaced key. Example: 'dust' fails Enum.valueOf because of its case, then
     * its key minecraft:dust matches Particle.DUST.
     */
    @Nullable
    public static Particle parseParticle(@Nullable String name) {
        if (name == null) {
            return null;
        }
        Particle enumParticle;
        switch (name) {
            case "EXPLOSION_NORMAL":
                enumParticle = Particle.POOF;
                break;
            case "EXPLOSION_LARGE":
                enumParticle = Particle.EXPLOSION;
                break;
            case "EXPLOSION_HUGE":
                enumParticle = Particle.EXPLOSION_EMITTER;
                break;
            case "FIREWORKS_SPARK":
                enumParticle = Particle.FIREWORK;
                break;
            case "WATER_BUBBLE":
                enumParticle = Particle.BUBBLE;
                break;
            case "WATER_SPLASH":
                enumParticle = Particle.SPLASH;
                break;
            case "WATER_WAKE":
                enumParticle = Particle.FISHING;
                break;
            // Several older names collapse onto one current particle here and below, so mapping
            // back from the result cannot recover which name was written.
            case "SUSPENDED":
                enumParticle = Particle.UNDERWATER;
                break;
            case "SUSPENDED_DEPTH":
                enumParticle = Particle.UNDERWATER;
                break;
            case "CRIT_MAGIC":
                enumParticle = Particle.ENCHANTED_HIT;
                break;
            case "SMOKE_NORMAL":
                enumParticle = Particle.SMOKE;
                break;
            case "SMOKE_LARGE":
                enumParticle = Particle.LARGE_SMOKE;
                break;
            case "SPELL":
                enumParticle = Particle.EFFECT;
                break;
            case "SPELL_INSTANT":
                enumParticle = Particle.INSTANT_EFFECT;
                break;
            case "SPELL_MOB":
                enumParticle = Particle.ENTITY_EFFECT;
                break;
            case "SPELL_WITCH":
                enumParticle = Particle.WITCH;
                break;
            case "DRIP_WATER":
                enumParticle = Particle.DRIPPING_WATER;
                break;
            case "DRIP_LAVA":
                enumParticle = Particle.DRIPPING_LAVA;
                break;
            case "VILLAGER_ANGRY":
                enumParticle = Particle.ANGRY_VILLAGER;
                break;
            case "VILLAGER_HAPPY":
                enumParticle = Particle.HAPPY_VILLAGER;
                break;
            case "TOWN_AURA":
                enumParticle = Particle.MYCELIUM;
                break;
            case "ENCHANTMENT_TABLE":
                enumParticle = Particle.ENCHANT;
                break;
            case "REDSTONE":
                enumParticle = Particle.DUST;
                break;
            case "SNOWBALL":
                enumParticle = Particle.ITEM_SNOWBALL;
                break;
            case "SNOW_SHOVEL":
                enumParticle = Particle.ITEM_SNOWBALL;
                break;
            case "SLIME":
                enumParticle = Particle.ITEM_SLIME;
                break;
            case "ITEM_CRACK":
                enumParticle = Particle.ITEM;
                break;
            case "BLOCK_CRACK":
                enumParticle = Particle.BLOCK;
                break;
            case "BLOCK_DUST":
                enumParticle = Particle.BLOCK;
                break;
            case "WATER_DROP":
                enumParticle = Particle.RAIN;
                break;
            case "MOB_APPEARANCE":
                enumParticle = Particle.ELDER_GUARDIAN;
                break;
            case "TOTEM":
                enumParticle = Particle.TOTEM_OF_UNDYING;
                break;
            case "GUST_EMITTER":
                enumParticle = Particle.GUST_EMITTER_LARGE;
                break;
            default:
                enumParticle = parseEnumOrNull(name, Particle.class);
                break;
        }
        if (enumParticle == null) // Last try! Try string conversion by key!
        {
            // NamespacedKey.fromString returns null for text that is not a valid key; no particle
            // key equals null, so the result then stays null.
            NamespacedKey key = NamespacedKey.fromString(name.toLowerCase());
            for (Particle particle : Particle.values()) {
                // getKey can throw UnsupportedOperationException for some particles; each one is
                // caught on its own so the scan continues with the rest.
                try
                {
                    if (particle.getKey().equals(key)) {
                        return particle;
                    }
                }
                catch (UnsupportedOperationException e) { /* This did not support getKey() */ }
            }
        }
        return enumParticle;
    }

    /**
     * Uppercases with Locale.ROOT so the result does not depend on the server locale, and maps
     * GRASS to SHORT_GRASS before Material.matchMaterial, which returns null for unknown names. A
     * null name throws at toUpperCase.
     */
    public static Material parseMaterial(String materialName) {
        materialName = materialName.toUpperCase(Locale.ROOT);
        if (materialName.equals("GRASS")) {
            return Material.SHORT_GRASS;
        }
        return Material.matchMaterial(materialName);
    }

    @Nullable
    public static EntityType parseEntityType(String entityName) {
        // Try old stuff first
        entityName = entityName.toUpperCase(Locale.ROOT);
        // An uppercased constant name resolves here, so 'zombie' gives ZOMBIE; 'minecraft:zombie'
        // fails and falls through to the lookup below, which strips the prefix before
        // EntityType.fromName.
        EntityType type = EnumParser.parseEnumOrNull(entityName, EntityType.class);
        if (type != null) {
            return type;
        }

        entityName = entityName.toLowerCase(Locale.ROOT);
        if (entityName.startsWith("minecraft:")) {
            entityName = entityName.substring("minecraft:".length());
        }
        return EntityType.fromName(entityName);
    }

    /**
     * The name lookup runs first; only when it fails are the older names below translated, matched
     * exactly and case-sensitively. Names in neither return null.
     */
    public static PotionEffectType parsePotionEffectType(String potionEffectType) {
        PotionEffectType type = PotionEffectType.getByName(potionEffectType);
        if (type == null) {
            switch (potionEffectType) {
                case "SLOW":
                    type = PotionEffectType.SLOWNESS;
                    break;
                case "FAST_DIGGING":
                    type = PotionEffectType.HASTE;
                    break;
				case "SLOW_DIGGING":
					type = PotionEffectType.MINING_FATIGUE;
					break;
                case "INCREASE_DAMAGE":
                    type = PotionEffectType.STRENGTH;
                    break;
                case "HEAL":
                    type = PotionEffectType.INSTANT_HEALTH;
                    break;
                case "HARM":
                    type = PotionEffectType.INSTANT_DAMAGE;
                    break;
                case "JUMP":
                    type = PotionEffectType.JUMP_BOOST;
                    break;
                case "CONFUSION":
                    type = PotionEffectType.NAUSEA;
                    break;
                case "DAMAGE_RESISTANCE":
                    type = PotionEffectType.RESISTANCE;
                    break;
            }
        }
        return type;
    }

    /**
     * getByName is tried first, then the listed older names map to POWER. Failing that, an
     * all-lowercase name such as 'sharpness' is looked up as a minecraft namespaced key; unknown
     * names in mixed or upper case return null.
     */
    public static Enchantment parseEnchantment(String name) {
        Enchantment enchantment = Enchantment.getByName(name);
        if (enchantment == null) {
            if (name.equals("ARROW_DAMAGE") || name.equals("ARRROW_DAMAGE")) {
                return Enchantment.POWER;
            }
        }

        if (enchantment == null && name.toLowerCase().equals(name)) // Try see if it might have been a NamespacedKey
        {
            enchantment = Enchantment.getByKey(NamespacedKey.minecraft(name));
        }
        return enchantment;
    }

    @Nullable
    public static EquipmentSlot parseEquipmentSlot(String name) {
        // Exact constant names like HAND or OFF_HAND resolve here; the aliases below match in any
        // case, but other lowercase forms such as 'hand' are not covered and return null.
        EquipmentSlot slot = EnumParser.parseEnumOrDefault(name, EquipmentSlot.class, null);
        if (slot != null) {
            return slot;
        }

        if (name.equalsIgnoreCase("main_hand")) {
            return EquipmentSlot.HAND;
        }
        else if (name.equalsIgnoreCase("mainhand")) {
            return EquipmentSlot.HAND;
        }
        else if (name.equalsIgnoreCase("offhand")) {
            return EquipmentSlot.OFF_HAND;
        }
        else if (name.equalsIgnoreCase("helmet")) {
            return EquipmentSlot.HEAD;
        }
        else if (name.equalsIgnoreCase("chestplate")) {
            return EquipmentSlot.CHEST;
        }
        else if (name.equalsIgnoreCase("leggings")) {
            return EquipmentSlot.LEGS;
        }
        else if (name.equalsIgnoreCase("boots")) {
            return EquipmentSlot.FEET;
        }
        else {
            return null;
        }
    }

    /**
     * Uppercased before the lookup, so 'solid' gives SOLID; unknown names give null, and a null
     * argument throws at toUpperCase.
     */
    @Nullable
    public static BarStyle parseBarStyle(String style) {
        return parseEnumOrDefault(style.toUpperCase(), BarStyle.class, null);
    }

    /**
     * Uppercased the same way, so 'red' gives RED; unknown names give null.
     */
    @Nullable
    public static BarColor parseBarColor(String color) {
        return parseEnumOrDefault(color.toUpperCase(), BarColor.class, null);
    }
}
