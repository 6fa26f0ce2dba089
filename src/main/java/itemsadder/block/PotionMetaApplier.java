/*
 * Configures potion items from "specific_properties.potion": the base potion type, custom effects
 * and color are written onto the item's PotionMeta, which is set back on the item at the end.
 * isPotion tells callers which materials this applies to, and applyPotionSettings casts the meta
 * to PotionMeta, so it needs a potion item. Bad values are logged with the file path and skipped
 * rather than stopping the item from loading.
 */
package itemsadder.block;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class PotionMetaApplier
{
    public static boolean isPotion(CustomItem customItem)
    {
        return customItem.getType() == Material.POTION ||
                customItem.getType() == Material.SPLASH_POTION ||
                customItem.getType() == Material.LINGERING_POTION;
    }

    public static void applyPotionSettings(CustomItem customItem, ConfigSection section, ConfigFile configFile)
    {
        String typeName = section.getStringOr("specific_properties.potion.type", null);
        PotionType potionType = null;
        if (typeName != null)
        {
            // An unknown type is logged and potionType stays null, so null is what reaches
            // setBasePotionType below.
            potionType = ConfigFile.parsePotionType(typeName);
            if (potionType == null)
            {
                PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. " +
                        "Unknown 'type: '" + typeName + "' for potion. " +
                        "File: " + configFile.getFilePath());
            }
        }
        // The color defaults to "WHITE"; parseRgb returning -1 marks a failed parse, and the color
        // is then left unset at the end.
        String colorStr = section.getStringOr("specific_properties.potion.color", "WHITE");
        int rgb = PathUtils.parseRgb(colorStr);
        if (rgb == -1)
        {
            PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. " +
                    "Missing potion.color '" + colorStr + ". " +
                    "File: " + configFile.getFilePath());
        }

        PotionMeta potionMeta = (PotionMeta) customItem.getItemMeta();
        // Existing custom effects are cleared first, so applying the settings again does not pile
        // up duplicate effects.
        potionMeta.clearCustomEffects();
        potionMeta.setBasePotionType(potionType);

        if (section.hasPath("specific_properties.potion.effects"))
        {
            ConfigurationSection effectsSection = section.getConfigurationSection("specific_properties.potion.effects");
            for (String effectId : effectsSection.getKeys(false))
            {
                String type = effectsSection.getString(effectId + ".type", null);
                if (type == null)
                {
                    PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. " +
                            "Missing 'type' for custom potion effect. " +
                            "File: " + configFile.getFilePath());
                    continue;
                }
                PotionEffectType potionEffectType = null;
                // A plain name goes through ConfigFile.parsePotionEffectType, while
                // "namespace:key", e.g. "minecraft:speed", is looked up by NamespacedKey.
                if (!type.contains(":"))
                    potionEffectType = ConfigFile.parsePotionEffectType(type);
                else
                {
                    String[] splitted = type.split(":");
                    potionEffectType = PotionEffectType.getByKey(new NamespacedKey(splitted[0], splitted[1]));
                }

                if (potionEffectType == null)
                {
                    PluginLogger.error("[Items] '" + customItem.getNamespacedID() + "'. " +
                            "Unknown 'type' for custom potion effect. " +
                            "File: " + configFile.getFilePath());
                    continue;
                }
                // Duration is in ticks and defaults to 0; an amplifier of 0 is effect level I.
                int duration = effectsSection.getInt(effectId + ".duration", 0);
                int amplifier = effectsSection.getInt(effectId + ".amplifier", 0);
                boolean ambient = effectsSection.getBoolean(effectId + ".ambient", false);
                boolean particles = effectsSection.getBoolean(effectId + ".particles", true);
                boolean icon = effectsSection.getBoolean(effectId + ".icon", true);

                // Passing false means an effect of the same type already on the meta is not
                // overwritten.
                potionMeta.addCustomEffect(new PotionEffect(potionEffectType, duration, amplifier, ambient, particles, icon), false);
            }
        }
        else
        {
            // Potions without custom effects have their additional tooltip hidden.
            potionMeta.addItemFlags(ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        }

        if (rgb != -1)
            potionMeta.setColor(Color.fromRGB(rgb));
        // Changes to the meta only reach the item once it is set back here.
        customItem.setItemMeta(potionMeta);
    }
}
