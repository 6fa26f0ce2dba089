/*
 * Rewrites item config files in place from legacy layouts to newer ones: furniture behaviours are
 * switched to item displays, and legacy "specific_properties.armor" entries become "equipment"
 * entries whose layer textures move under "equipments". convertItemFiles walks every registered
 * item file, runs the conversions the settings enable, moves the "items" key to the end, and when
 * a change was counted copies the file to a timestamped backup before saving. The two armor
 * converters share one pattern: each item's layers are staged under "equipments_tmp" and merged
 * into "equipments" after the loop, and items whose armor id already exists under "equipments" are
 * skipped.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;

public class LegacyItemConverter
{

    public static void convertItemFiles()
    {
        int convertedFiles = 0;
        for (ConfigFile customFile : ItemRegistry.getInstance().getItemValues())
        {
            List<String> items = customFile.getKeysAt("items");
            // A file with no "items" section is skipped entirely, so no armor conversion,
            // reordering or saving happens for it.
            if (items == null)
            {
                if (Main.configFile.getBoolean("debug.items.log-items-loading"))
                    PluginLogger.log(ChatColor.YELLOW + "    No item found in file " + customFile.getPathWithoutExtension());
                continue;
            }
            for (String itemId : items)
            {
                ConfigSection section = customFile.getSectionWrapper("items." + itemId);
                assert section != null;
                // Disabled items are left exactly as they are.
                if (!section.getBooleanOr("enabled", true))
                    continue;

                // Each furniture item converted adds one to the counter.
                if (ItemsAdderSettings.furnitureAutoConvertItemDisplay)
                    if (convertFurnitureBehaviour(section))
                        convertedFiles++;
            }

            // When both settings are on, only the append conversion runs, which keeps the legacy
            // rendering id next to the new equipment data.
            if (ItemsAdderSettings.appendNewEquipmentTag)
            {
                if (convertLegacyArmors(items, customFile))
                    convertedFiles++;
            }
            else if (ItemsAdderSettings.completelyConvertEquipmentTag)
            {
                if (convertShaderArmors(items, customFile))
                    convertedFiles++;
            }

            try
            {
                // Removing the section and setting it again is how "items" is moved to the end of
                // the file, after keys such as "equipments" added during conversion.
                ConfigurationSection itemsSection = customFile.getConfigurationSection("items");
                if (itemsSection != null)
                {
                    customFile.setValue("items", null);
                    customFile.setValue("items", itemsSection);
                }
            }
            catch (Exception ex)
            {
                PluginLogger.devLogThrowable("[Converter] Error moving 'items' key to the end of the file. File: " + customFile.getFilePath(), ex);
            }

            if (convertedFiles > 0)
            {
                try
                {
                    // The millisecond timestamp keeps repeated runs from overwriting earlier
                    // backups. A backup made in the same millisecond is of the same unsaved file,
                    // so it is replaced.
                    File backup = new File(customFile.getPathWithoutExtension() + ".old." + System.currentTimeMillis());
                    // The copy is taken from the file on disk, so the backup holds the content
                    // from before this conversion.
                    Files.copy(customFile.getFile().toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                catch (Throwable t)
                {
                    PluginLogger.devLogThrowable("[Converter] Can't backup old YAML. File: " + customFile.getFilePath(), t);
                    // A failed backup skips the save, so the converted content is not written to
                    // disk for this file.
                    continue;
                }
                customFile.save();
            }
        }
    }

    /**
     * Converts items that name a custom shader armor to the newer equipment format, using an armor
     * material taken from the settings, and deletes the old "armors_rendering" entries once they
     * have been moved; returns true when at least one item was converted.
     */
    public static boolean convertShaderArmors(List<String> items, ConfigFile configFile)
    {
        boolean success = false;
        List<String> convertedItemsIds = new ArrayList<>();
        for (String itemId : items)
        {

            ConfigSection itemSection = configFile.getSectionWrapper("items." + itemId);
            assert itemSection != null;
            if (!itemSection.getBooleanOr("enabled", true))
                continue;

            // Only items that name a custom armor and also set a slot are converted.
            if (!itemSection.hasPath("specific_properties.armor.custom_armor"))
                continue;

            String slotStr = itemSection.getString("specific_properties.armor.slot");
            if (slotStr == null)
                continue;
            // Upper-casing lets "head" and "HEAD" both match the slot cases below.
            slotStr = slotStr.toUpperCase();

            String armorIdPath = itemSection.getString("specific_properties.armor.custom_armor");

            if (configFile.hasPath("equipments." + armorIdPath))
                continue; // Skip, already converted.

            // The rendering must sit in the same file because its layer paths are copied from it a
            // few lines below.
            if (!configFile.hasPath("armors_rendering." + armorIdPath))
            {
                PluginLogger.warn("[Converter] Cannot convert legacy shader armors when the 'armors_rendering' " +
                        "property is not in the same file. Move the whole armor set and 'armors_rendering' on the same " +
                        "file. File: " + configFile.getFilePath());
                continue;
            }

            // The material name is built from ItemsAdderSettings.newArmorMaterial plus the slot suffix, e.g.
            // "IRON" + "_HELMET" gives IRON_HELMET.
            Material material;
            switch (slotStr)
            {
                case "HEAD" ->
                        material = (Material) (EnumParser.parseEnumOrDefault(ItemsAdderSettings.newArmorMaterial + "_HELMET", Material.class, null));
                case "CHEST" ->
                        material = (Material) (EnumParser.parseEnumOrDefault(ItemsAdderSettings.newArmorMaterial + "_CHESTPLATE", Material.class, null));
                case "LEGS" ->
                        material = (Material) (EnumParser.parseEnumOrDefault(ItemsAdderSettings.newArmorMaterial + "_LEGGINGS", Material.class, null));
                case "FEET" ->
                        material = (Material) (EnumParser.parseEnumOrDefault(ItemsAdderSettings.newArmorMaterial + "_BOOTS", Material.class, null));
                default ->
                {
                    PluginLogger.error("[Converter] Unknown armor slot '" + slotStr + "' for item '" + itemId + "'. " +
                            "File: " + configFile.getFilePath());
                    continue;
                }
            }
            // If the built name is not a Material, the parser returns the null default and the
            // item is skipped.
            if (material == null)
            {
                PluginLogger.error("[Converter] Unknown armor material '" + ItemsAdderSettings.newArmorMaterial + "' for item '" + itemId + "'. " +
                        "File: " + configFile.getFilePath());
                continue;
            }
            // The material is stored as its enum name, e.g. "IRON_HELMET".
            itemSection.setValue("resource.material", material.toString());

            // Layers are staged under "equipments_tmp" rather than "equipments"; writing straight
            // into "equipments" would make the already-converted check above skip the later pieces
            // of a set that share this armor id.
            configFile.setValue("equipments_tmp." + armorIdPath + ".layer_1", configFile.getString("armors_rendering." + armorIdPath + ".layer_1"));
            configFile.setValue("equipments_tmp." + armorIdPath + ".layer_2", configFile.getString("armors_rendering." + armorIdPath + ".layer_2"));

            itemSection.setValue("equipment.id", armorIdPath);
            itemSection.setValue("equipment.slot", slotStr);

            // Only a slot group holding an "armor" entry is copied, and then every key in it goes
            // over, e.g. "armor" and "armor_toughness" under "attribute_modifiers.head" both land
            // in "equipment.slot_attribute_modifiers".
            if (itemSection.hasPath("attribute_modifiers." + slotStr.toLowerCase() + ".armor"))
            {
                for (String attributePath : itemSection.getKeysAt("attribute_modifiers." + slotStr.toLowerCase()))
                {
                    itemSection.setValue("equipment.slot_attribute_modifiers." + attributePath,
                            itemSection.getRaw("attribute_modifiers." + slotStr.toLowerCase() + "." + attributePath));
                }
            }

            // "attribute_modifiers" is dropped only when it holds exactly one slot group, which is
            // the one just copied.
            if (itemSection.getKeysAt("attribute_modifiers").size() == 1 && itemSection.hasPath("attribute_modifiers." + slotStr.toLowerCase() + ".armor"))
            {
                itemSection.setValue("attribute_modifiers", null);
            }
            // The legacy block is removed, and "specific_properties" itself only once nothing else
            // is left in it.
            itemSection.setValue("specific_properties.armor", null);
            if (itemSection.getKeysAt("specific_properties").isEmpty())
                itemSection.setValue("specific_properties", null);

            // The armor id is collected, not the item id, because the cleanup after the loop
            // deletes "armors_rendering" entries by armor id.
            convertedItemsIds.add(armorIdPath);
            PluginLogger.log(ChatColor.AQUA + "[Converter] Converted legacy armor '" + itemId + "' to new equipment format. File: " + configFile.getFilePath());
            success = true;
        }

        // Promoting the staged section adds its entries to any existing "equipments" section key
        // by key.
        if (configFile.hasPath("equipments_tmp"))
        {
            for (String armorId : configFile.getKeysAt("equipments_tmp"))
                configFile.setValue("equipments." + armorId, configFile.getConfigurationSection("equipments_tmp." + armorId));
            configFile.setValue("equipments_tmp", null);
        }

        // Entries are deleted only after the loop, so the other pieces of the same set still find
        // their rendering; an id listed twice just removes the same key again.
        convertedItemsIds.forEach(itemId -> configFile.setValue("armors_rendering." + itemId, null));
        // The now-empty "armors_rendering" section is dropped as well.
        if (configFile.getKeysAt("armors_rendering").isEmpty())
            configFile.setValue("armors_rendering", null);

        return success;
    }

    /**
     * Creates a new "equipment" property copied from the "specific_properties.armor".
     * Equipment fields:
     * id : orange_cat;
     * slot : FEET;
     * slot_attribute_modifiers :
     * generic:armor : 1;
     * generic:armor_toughness : 0;
     * generic:knockback_resistance : 0;
     */
    private static boolean convertLegacyArmors(List<String> items, ConfigFile configFile)
    {
        // True once any item in the file has been given the new equipment data.
        boolean success = false;
        for (String itemId : items)
        {
            ConfigSection itemSection = configFile.getSectionWrapper("items." + itemId);
            assert itemSection != null;
            if (!itemSection.getBooleanOr("enabled", true))
                continue;

            if (!itemSection.hasPath("specific_properties.armor.custom_armor"))
                continue;

            String slotStr = itemSection.getString("specific_properties.armor.slot");
            if (slotStr == null)
                continue;
            slotStr = slotStr.toUpperCase();

            String armorIdPath = itemSection.getString("specific_properties.armor.custom_armor");
            if (configFile.hasPath("equipments." + armorIdPath))
                continue; // Skip, already converted.

            // The layers below are copied from this rendering entry, so without it the item is
            // skipped.
            if (!configFile.hasPath("armors_rendering." + armorIdPath))
            {
                PluginLogger.warn("[Converter] Cannot convert legacy shader armors when the 'armors_rendering' " +
                        "property is not in the same file. Move the whole armor set and 'armors_rendering' on the same " +
                        "file.");
                continue;
            }

            // Back up the file before converting the item
            try
            {
                // Unlike the shader conversion, a backup is made per item before it is changed,
                // and a failed backup skips only that item.
                File backup = new File(configFile.getPathWithoutExtension() + ".old." + System.currentTimeMillis());
                Files.copy(configFile.getFile().toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (Throwable t)
            {
                PluginLogger.devLogThrowable("[Converter] Can't backup old armor file for item '" + itemId + "'. " +
                        "File: " + configFile.getFilePath(), t);
                continue;
            }

            // The material is always the leather piece for the slot, the only kind
            // LegacyArmorFactory accepts for legacy armor.
            switch (slotStr)
            {
                case "HEAD" ->
                        itemSection.setValue("resource.material", Material.LEATHER_HELMET.toString());
                case "CHEST" ->
                        itemSection.setValue("resource.material", Material.LEATHER_CHESTPLATE.toString());
                case "LEGS" ->
                        itemSection.setValue("resource.material", Material.LEATHER_LEGGINGS.toString());
                case "FEET" ->
                        itemSection.setValue("resource.material", Material.LEATHER_BOOTS.toString());
                default ->
                {
                    PluginLogger.error("[Converter] Unknown armor slot '" + slotStr + "' for item '" + itemId + "'. " +
                            "File: " + configFile.getFilePath());
                    continue;
                }
            }

            configFile.setValue("equipments_tmp." + armorIdPath + ".layer_1", configFile.getString("armors_rendering." + armorIdPath + ".layer_1"));
            configFile.setValue("equipments_tmp." + armorIdPath + ".layer_2", configFile.getString("armors_rendering." + armorIdPath + ".layer_2"));

            itemSection.setValue("equipment.id", armorIdPath); // Converted "custom_armor" property
            // The same id also goes to "equipment.legacy_armor_rendering_id", which
            // LegacyArmorFactory.hasLegacyArmor and createLegacyArmor read, so the item still uses
            // its legacy rendering.
            itemSection.setValue("equipment.legacy_armor_rendering_id", armorIdPath);
            itemSection.setValue("equipment.slot", slotStr);
            if (itemSection.hasPath("attribute_modifiers." + slotStr.toLowerCase() + ".armor"))
            {
                for (String attributePath : itemSection.getKeysAt("attribute_modifiers." + slotStr.toLowerCase()))
                {
                    itemSection.setValue("equipment.slot_attribute_modifiers." + attributePath,
                            itemSection.getRaw("attribute_modifiers." + slotStr.toLowerCase() + "." + attributePath));
                }
            }

            // "attribute_modifiers" is dropped only when its one slot group is the one just copied;
            // specific_properties is removed only when nothing else remains in it.
            if (itemSection.getKeysAt("attribute_modifiers").size() == 1 && itemSection.hasPath("attribute_modifiers." + slotStr.toLowerCase() + ".armor"))
            {
                itemSection.setValue("attribute_modifiers", null);
            }
            itemSection.setValue("specific_properties.armor", null);
            if (itemSection.getKeysAt("specific_properties").isEmpty())
                itemSection.setValue("specific_properties", null);

            PluginLogger.log(ChatColor.AQUA + "[Converter] Append new equipment to legacy armor '" + itemId + "'. " +
                    "File: " + configFile.getFilePath());
            success = true;
        }

        // Staged layers are merged into "equipments" after the loop; unlike convertShaderArmors,
        // the "armors_rendering" entries are left in place here.
        if (configFile.hasPath("equipments_tmp"))
        {
            for (String armorId : configFile.getKeysAt("equipments_tmp"))
                configFile.setValue("equipments." + armorId, configFile.getConfigurationSection("equipments_tmp." + armorId));
            configFile.setValue("equipments_tmp", null);
        }

        return success;
    }

    @SuppressWarnings("deprecation")
    private static boolean convertFurnitureBehaviour(ConfigSection section)
    {
        if (section.hasPath("behaviours.furniture"))
        {
            // ARMOR_STAND is used when no entity is set, and a null result stops the conversion
            // without changing anything.
            EntityType entityType = section.getEntityTypeOrReport("behaviours.furniture.entity", EntityType.ARMOR_STAND, null);
            if (entityType == null)
                return false;

            // Furniture that is already an item display is not counted as a conversion.
            if ("item_display".equals(section.getString("behaviours.furniture.entity")))
                return false;

            section.setValue("behaviours.furniture.entity", "item_display");
            // Item frames and armor stands get an "adjust_legacy_model" value naming the old
            // entity; a small armor stand uses "small_armor_stand" and its "small" flag is
            // removed. Other entity types only get the new entity name.
            boolean useScale = switch (entityType)
            {
                case ITEM_FRAME ->
                {
                    section.setValue("behaviours.furniture.display_transformation.adjust_legacy_model", "item_frame");
                    yield true;
                }
                case ARMOR_STAND ->
                {
                    if (section.getBooleanOr("behaviours.furniture.small", false))
                    {
                        section.setValue("behaviours.furniture.display_transformation.adjust_legacy_model", "small_armor_stand");
                        section.setValue("behaviours.furniture.small", null);
                    }
                    else
                    {
                        section.setValue("behaviours.furniture.display_transformation.adjust_legacy_model", "armor_stand");
                    }
                    yield true;
                }
                default -> false;
            };
            // Negate hitbox width offset
            if (useScale)
                if (section.hasPath("behaviours.furniture.hitbox.width_offset"))
                    section.setValue("behaviours.furniture.hitbox.width_offset",
                            -section.getFloat("behaviours.furniture.hitbox.width_offset"));
            // Returns true for every converted furniture, including entity types that received no
            // model adjustment.
            return true;
        }
        return false;
    }
}
