/*
 * Builds a legacy leather-armor piece for a custom item from its config section and records its
 * dye color per armor slot in the item registry. A configured material is kept only if it is
 * leather armor; otherwise the leather piece is chosen from the equipment slot or the legacy armor
 * slot. The piece then takes a color preset from a registered custom armor rendering or, failing
 * that, claims its configured color in the registry's per-slot color map, searching for a nearby
 * free color when another item already holds it. The result carries the piece, whether its color
 * was changed, and the material used.
 */
package itemsadder.block;

import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

public class LegacyArmorFactory
{
    /**
     * Either the legacy "specific_properties.armor" block or an equipment rendering id is enough
     * to mark an item as legacy armor.
     */
    public static boolean hasLegacyArmor(ConfigSection section)
    {
        return section.contains("specific_properties.armor") ||
                section.contains("equipment.legacy_armor_rendering_id");
    }

    @Nullable
    public static ArmorResult createLegacyArmor(Material material, ConfigSection section, ConfigFile configFile,
                                                String namespace, String itemId)
    {
        // A non-leather material is reported and discarded, so the slot lookup below picks the
        // leather piece instead.
        if (material != null)
        {
            if (!ItemUtils.isLeatherArmor(material))
            {
                PluginLogger.warn("[Items] '" + namespace + ":" + itemId + "'. " +
                        "Warning: Trying to create a custom legacy armor using an incompatible material. " +
                        "'" + material + "' is not a leather armor material. " +
                        "File: " + configFile.getFilePath());
                material = null;
            }
        }

        if (material == null)
        {
            String slotString;
            // The newer "equipment.slot" wins over "specific_properties.armor.slot" and is passed
            // through EquipSlot.nameOfBukkitSlot before EquipSlot.fromName reads it.
            if (section.hasPath("equipment.slot"))
                slotString = EquipSlot.nameOfBukkitSlot(section.getStringOr("equipment.slot", null));
            else
                slotString = section.getStringOr("specific_properties.armor.slot", null);

            material = ArmorPiece.getLeatherMaterial(EquipSlot.fromName(slotString));
            // When no leather material matches the slot, nothing is built and null is returned;
            // the logged slot reads "null" when neither slot key was set.
            if (material == null)
            {
                PluginLogger.error("[Items] '" + namespace + ":" + itemId + "'. " +
                        "Error: The slot '" + slotString + "' is not a valid armor slot. " +
                        "File: " + configFile.getFilePath());
                return null;
            }
        }

        // Becomes true only when a clashing color is replaced by a free one further down.
        boolean success = false;
        Color armorColor = PathUtils.parseColor(section.getStringOr("specific_properties.armor.color", null));

        ArmorPiece armorPiece = new ArmorPiece(configFile, namespace, itemId, material, armorColor,
                section.getBooleanOr("specific_properties.armor.can_wear", true));

        // "specific_properties.armor.custom_armor" takes precedence and the equipment rendering id
        // is only the fallback.
        String customArmorId = section.getStringOr("specific_properties.armor.custom_armor",
                section.getStringOr("equipment.legacy_armor_rendering_id", null));
        if (customArmorId != null)
        {
            // An id without a namespace is placed in the item's own, e.g. "red_set" in namespace
            // "myitems" becomes "myitems:red_set".
            if (!customArmorId.contains(":"))
                customArmorId = namespace + ":" + customArmorId;

            // Resolve the custom armor rendering by its namespaced id.
            ColoredItem customArmor = (ColoredItem) ItemRegistry.getInstance().legacyArmorById.get(customArmorId);
            if (customArmor != null)
            {
                if (ItemsAdderSettings.logArmorsLoading)
                    PluginLogger.log(ChatColor.GREEN + "Set custom_armor '" + customArmorId + "' for item '" + armorPiece.getNamespacedID() + "'. File: " + armorPiece.getFilePath());
                armorPiece.setColorPreset(customArmor);
            }
            else
            {
                PluginLogger.error("[Items] '" + armorPiece.getNamespacedID() + "'. " +
                        "Error: Unknown custom_armor '" + customArmorId + "'. " +
                        "File: " + armorPiece.getFilePath());
            }
        }

        // The per-slot color map is consulted only when no preset was found and a color is
        // configured, so pieces with a preset never claim a color there.
        if (armorPiece.getColorPreset() == null && armorColor != null)
        {
            int rgb = armorColor.asRGB();
            HashMap<Integer, CustomItem> colorToItemMap = (HashMap<Integer, CustomItem>) ItemRegistry.getInstance().armorColorsByMaterial.get(armorPiece.slot);
            // A clash means another piece in the same slot already uses this exact RGB value;
            // ArmorAtlasGenerator.findFreeRgb searches from it for a value missing from the map,
            // and null means none was found.
            if (colorToItemMap != null && colorToItemMap.containsKey(rgb))
            {
                if (ItemsAdderSettings.logArmorsLoading)
                    PluginLogger.warn(ChatColor.YELLOW + "Armor piece " + armorPiece.slot + " " + colorToItemMap.get(rgb).getNamespacedID() + " is using the same color as " + armorPiece.getNamespacedID() +
                            ". Trying to generate a new similar color...");
                Integer finalColor = ArmorAtlasGenerator.findFreeRgb(rgb, colorToItemMap);
                if (finalColor == null)
                {
                    if (ItemsAdderSettings.logArmorsLoading)
                        PluginLogger.error(ChatColor.RED + "Failed to find a proper color for armor piece " + armorPiece.slot + " " + armorPiece.getNamespacedID() + ". Decide another color." +
                                " File: " + configFile.getFilePath());
                }
                else
                {
                    if (ItemsAdderSettings.logArmorsLoading)
                        PluginLogger.error(ChatColor.GREEN + "Fixed color for armor '" + armorPiece.getNamespacedID() + "'. File: " + configFile.getFilePath());
                    armorPiece.setColor(PathUtils.colorFromRgb(finalColor));
                    // The new color is also written back to the section as hex, so a later save of
                    // the config keeps the adjusted value.
                    section.setValue("specific_properties.armor.color", PathUtils.toHex(finalColor, true));
                    ((HashMap<Integer, CustomItem>) ItemRegistry.getInstance().armorColorsByMaterial.computeIfAbsent(armorPiece.slot, i -> new HashMap<>()))
                            .put(finalColor, armorPiece);
                    success = true;
                }
            }
            else
            {
                ((HashMap<Integer, CustomItem>) ItemRegistry.getInstance().armorColorsByMaterial.computeIfAbsent(armorPiece.slot, i -> new HashMap<>()))
                        .put(rgb, armorPiece);
            }
        }

        // success is false both when no clash occurred and when no free color was found; the piece
        // is returned in either case.
        return new ArmorResult(armorPiece, success, material);
    }
}
