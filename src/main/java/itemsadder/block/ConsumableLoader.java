/*
 * Reads a 'food' or 'consumable' section and hands its values to setConsumable on the item, with
 * 'food' winning when both exist. On servers newer than 1.21.1 the animation is normalized and
 * checked, a drink animation gets a default sound, and the effects section becomes a list of typed
 * values. On older servers those keys are only reported and the effects list stays null. Problems
 * are logged rather than thrown, so a bad entry drops only itself and the item still gets
 * nutrition, saturation and consume time.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.Nullable;

public class ConsumableLoader {

    /**
     * Gate for applyConsumable, which expects one of these two keys to exist.
     */
    public static boolean hasConsumable(ConfigSection itemsSection) {
        return itemsSection.hasPath("food") || itemsSection.hasPath("consumable");
    }

    public static void applyConsumable(CustomItem item, ConfigSection itemsSection, ConfigFile file, String namespace, String itemID) {
        ConfigSection consumable = itemsSection.getSectionWrapper("food");
        if (consumable == null) {
            consumable = itemsSection.getSectionWrapper("consumable");
        }
        
        // The assert only runs with JVM assertions enabled; otherwise a missing section fails at
        // the next read.
        assert consumable != null;
        boolean isModernVersion = Version.isNewerThan(Version.v1_21_1);
        @Nullable String animation = consumable.getString("animation");
        @Nullable String sound = consumable.getStringOr("sound", null);
        // Boxed so that null means unset, which stays distinct from an explicit false.
        @Nullable Boolean particles = consumable.getBooleanOrNull("particles", null);
        // Raw list holding mixed effect value types; it stays null on older servers or when there
        // is no effects section.
        @Nullable List effects = null;
        ConfigSection effectsSection = consumable.getSectionWrapper("effects");

        if (isModernVersion) {
            if (animation != null) {
                // Lowercasing first lets 'EAT' match 'eat'; an unknown name is logged and set to
                // null, so the item loads without an animation.
                animation = animation.toLowerCase();
                switch (animation) {
                    case "none", "eat", "drink", "block", "bow", "spear", "crossbow", "spyglass", "toot_horn", "brush" -> {}
                    default -> {
                        PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: Unknown 'animation' value '" + animation + "'. File: " + file.getFilePath());
                        animation = null;
                    }
                }
            }

            // Explicit sound or particles values are kept. Example: animation: drink with neither
            // set yields sound 'entity.generic.drink' and particles false.
            if (sound == null && animation != null && animation.equalsIgnoreCase("drink")) {
                sound = "entity.generic.drink";
                if (particles == null) {
                    particles = false;
                }
            }

            if (effectsSection != null) {
                effects = new ArrayList<>();
                // Keys are matched by prefix, so entries such as apply_status_effects_1 and
                // apply_status_effects_2 each add their own value, in key order.
                final List<String> consumableKeys = consumable.getKeysAt("effects");

                for (String effectKey : consumableKeys) {
                    final ConfigSection effectSec = effectsSection.getSectionWrapper(effectKey);
                    assert effectSec != null;

                    if (effectKey.startsWith("apply_status_effects")) {
                        // An empty group is reported but is still added below as an empty list
                        // carrying its probability.
                        if (effectSec.getKeysAt("effects").isEmpty()) {
                            PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: 'apply_status_effects' is missing 'effects' property. File: " + file.getFilePath());
                        }

                        List<PotionEffect> potionEffects = new ArrayList<>();

                        for (String effectId : effectSec.getKeysAt("effects")) {
                            final ConfigSection potionEffect = effectSec.getSectionWrapper("effects." + effectId);
                            // An unknown potion name skips only that effect; the rest of the group
                            // is kept.
                            PotionEffectType effectType = ConfigFile.parsePotionEffectType(potionEffect.getString("potion"));

                            if (effectType == null) {
                                PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: Unknown 'potion' effect type '" + potionEffect.getString("potion") + "'. File: " + file.getFilePath());
                            } else {
                                // icon falls back to show_icon and then to true; duration and
                                // amplifier have no fallback.
                                potionEffects.add(new PotionEffect(
                                    effectType,
                                    potionEffect.getInt("duration"),
                                    potionEffect.getInt("amplifier"),
                                    potionEffect.getBoolean("ambient"),
                                    potionEffect.getBooleanOr("particles", true),
                                    potionEffect.getBooleanOr("icon", potionEffect.getBooleanOr("show_icon", true))
                                ));
                            }
                        }

                        effects.add(new ListFloatValue(potionEffects, effectSec.getFloatOr("probability", 1.0f)));
                    } else if (effectKey.startsWith("remove_status_effects")) {
                        // Unlike apply_status_effects this takes a plain list of names; collecting
                        // them in a set merges duplicates.
                        List<String> optionalPotionsParam = effectSec.getStringList("effects");

                        if (optionalPotionsParam.isEmpty()) {
                            PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: 'remove_status_effects' is missing 'effects' property. File: " + file.getFilePath());
                        }

                        Set<PotionEffectType> optionalPotions = new HashSet<>();

                        for (String pet : optionalPotionsParam) {
                            final PotionEffectType potionEffectType = ConfigFile.parsePotionEffectType(pet);
                            if (potionEffectType == null) {
                                PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: Unknown 'potion' effect type '" + pet + "'. File: " + file.getFilePath());
                            } else {
                                optionalPotions.add(potionEffectType);
                            }
                        }

                        effects.add(new SetValue(optionalPotions));
                    } else if (effectKey.startsWith("play_sound")) {
                        if (effectSec.hasPath("sound")) {
                            effects.add(new NameValue(effectSec.getStringOr("sound", null)));
                        } else {
                            PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: 'play_sound' is missing 'sound' property. File: " + file.getFilePath());
                        }
                    } else if (effectKey.startsWith("teleport_randomly")) {
                        // Only the first teleport_randomly is kept, detected by a FloatValue
                        // already in the list; its diameter defaults to 5.0.
                        if (effects.stream().noneMatch(e -> e instanceof FloatValue)) {
                            effects.add(new FloatValue(effectSec.getFloatOr("diameter", 5.0f)));
                        } else {
                            PluginLogger.warn("[Items] '" + namespace + ":" + itemID + "'. Warning: 'teleport_randomly' is already set. File: " + file.getFilePath());
                        }
                    } else if (effectKey.startsWith("clear_all_status_effects")) {
                        // Likewise at most one clear_all_status_effects, detected by an EmptyValue
                        // already in the list.
                        if (effects.stream().noneMatch(e -> e instanceof EmptyValue)) {
                            effects.add(new EmptyValue());
                        } else {
                            PluginLogger.warn("[Items] '" + namespace + ":" + itemID + "'. Warning: 'clear_all_status_effects' is already set. File: " + file.getFilePath());
                        }
                    } else {
                        PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: Unknown effect type '" + effectKey + "'. File: " + file.getFilePath());
                    }
                }
            }
        } else {
            if (animation != null) {
                PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: 'animation' is only available in 1.21.2+. File: " + file.getFilePath());
            }
            if (sound != null) {
                PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: 'sound' is only available in 1.21.2+. File: " + file.getFilePath());
            }
            // particles: false is accepted silently on older servers; only true is reported.
            if (particles != null && particles) {
                PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: 'particles' is only available in 1.21.2+. File: " + file.getFilePath());
            }

            // The prefix 'remove_status_effect' also matches the plural key; apply_status_effects
            // and play_sound are not reported, but on this path the effects list is never built.
            if (effectsSection != null && consumable.getKeysAt("effects").stream().anyMatch(k -> 
                k.startsWith("remove_status_effect") || 
                k.startsWith("teleport_randomly") || 
                k.startsWith("clear_all_status_effects"))) {
                PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: some consumable 'effects' are only available in 1.21.2+. File: " + file.getFilePath());
            }
        }

        // Saturation falls back to saturation_modifier, and consume time to eat_seconds and then 2
        // seconds; the item is also passed as the first argument.
        item.setConsumable(
            item,
            consumable.getInt("nutrition"),
            consumable.getFloatOr("saturation", consumable.getFloat("saturation_modifier")),
            consumable.getBoolean("can_always_eat"),
            consumable.getIntOr("consume_seconds", consumable.getIntOr("eat_seconds", 2)),
            animation,
            sound,
            particles,
            effects
        );
    }
}
