/*
 * Applies an item's "equipment" config block to a custom item: a server version check, slot
 * resolution, equipment id lookup, the equippable settings, then per-slot attribute modifiers.
 * hasEquipment is the presence test; loadEquipment asserts the section exists, so callers are
 * expected to check first. Hard errors (old server, unregistered equipment id) throw
 * IllegalArgumentException, while parse errors of single values are logged through callbacks and
 * the value is passed on as whatever the parser returns.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.Nullable;

public class EquipmentLoader {
    public static boolean hasEquipment(ConfigSection sec) {
        // Only tests that the key exists, not that it holds a valid section.
        return sec.contains("equipment");
    }

    public static void loadEquipment(CustomItem customItem, ConfigSection infoSection, ConfigFile configFile, String namespace, String itemName) {
        // Fails before anything is read on servers older than Version.v1_21_3.
        if (!Version.isAtLeast(Version.v1_21_3)) {
            throw new IllegalArgumentException("Error: 'equipment' is only available in 1.21.2+. File: " + configFile.getFilePath());
        }
        @Nullable ConfigSection equipmentSection = infoSection.getSectionWrapper("equipment");
        assert equipmentSection != null;

        // The default slot comes from the item's type, e.g. a type that maps to HEAD makes "HEAD"
        // the default when "slot" is absent; if no slot maps, the default is null.
        EquipmentSlot slot = ItemUtils.getEquipmentSlot(customItem.getType());
        EquipmentSlot equipmentSlot = ConfigFile.parseEquipmentSlot(equipmentSection.getStringOr("slot", slot != null ? slot.name() : null), s -> PluginLogger.error("[Items] '" + namespace + ":" + itemName + "'. Error: Unknown 'equipment.slot' value '" + s + "'. File: " + configFile.getFilePath()));
        // When the slot can't be resolved, nothing else in the block is applied.
        if (equipmentSlot != null) {
            // Parsed with the item's namespace as fallback; an invalid id is logged and passed on
            // as null, but a well-formed id that the registry doesn't know throws.
            NamespacedKey equipmentId = ConfigFile.parseNamespacedKey(equipmentSection.getString("id"), namespace, true, s -> PluginLogger.error("[Items] '" + namespace + ":" + itemName + "'. Error: Invalid 'equipment.id' value '" + s + "'. File: " + configFile.getFilePath()));
            if (equipmentId != null && ItemRegistry.getInstance().getEquipment(equipmentId) == null) {
                throw new IllegalArgumentException("Error: Unknown 'equipment.id' value '" + equipmentId + "'. File: " + configFile.getFilePath());
            }

            // Parsed like the id but not checked against the registry.
            NamespacedKey cameraOverlay = ConfigFile.parseNamespacedKey(equipmentSection.getString("camera_overlay_id"), namespace, true, s -> PluginLogger.error("[Items] '" + namespace + ":" + itemName + "'. Error: Unknown 'equipment.camera_overlay_id' value '" + s + "'. File: " + configFile.getFilePath()));
            // The four booleans are passed as null when absent rather than defaulted.
            customItem.setEquippable(
                equipmentId,
                equipmentSlot,
                ConfigFile.parseSound(equipmentSection.getString("sound"), true, () -> PluginLogger.error("[Items] '" + namespace + ":" + itemName + "'. Error: Unknown 'equipment.sound'. File: " + configFile.getFilePath())),
                cameraOverlay,
                ConfigFile.parseEnumList(equipmentSection.getStringList("allowed_entities"), EntityType.class, true, true, s -> PluginLogger.error("[Items] '" + namespace + ":" + itemName + "'. Error: Unknown 'equipment.allowed_entities' value '" + s + "'. File: " + configFile.getFilePath())),
                equipmentSection.getBooleanOrNull("dispensable", null),
                equipmentSection.getBooleanOrNull("swappable", null),
                equipmentSection.getBooleanOrNull("damage_on_hurt", null),
                equipmentSection.getBooleanOrNull("glider", null)
            );


            @Nullable ConfigurationSection modifiersSection = equipmentSection.getConfigurationSection("slot_attribute_modifiers");
            if (modifiersSection != null) {
                // Each modifier id is applied with the lowercase slot name, e.g. HEAD becomes
                // "head".
                for (String id : modifiersSection.getKeys(false)) {
                    ItemLoader2.applyAttributeModifier(
                        customItem,
                        equipmentSlot.name().toLowerCase(),
                        id,
                        modifiersSection
                    );
                }
            }
        }
    }

}
