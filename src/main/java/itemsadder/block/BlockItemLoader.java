/*
 * Builds a placed custom block item from an item's config section. createBlockItem picks the block
 * settings section and allocates a numeric block id through IdCacheManager for the material and
 * placed-model type. It then either returns a CustomFireBlock early, or builds a PlacedCustomBlock
 * from custom variants, flags, tool lists, sounds and permissions and registers it in
 * ItemRegistry. Problems with the section as a whole throw, while a bad custom variant is only
 * logged and skipped.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

import dev.lone.itemsadder.resourcepack.IdCacheManager;

public class BlockItemLoader {

    /**
     * True when either 'specific_properties.block' or 'behaviours.block' declares a placed_model,
     * the same two paths createBlockItem chooses between.
     */
    public static boolean hasPlacedModel(ConfigSection itemsSection) {
        return itemsSection.hasPath("specific_properties.block.placed_model") ||
               itemsSection.hasPath("behaviours.block.placed_model");
    }

    public static CustomItem createBlockItem(ConfigSection itemsSection, ConfigFile file, String namespace, String itemID, Material type) {
        // 'specific_properties.block' wins when both sections have a placed model. 'behaviours.block' is read
        // only as a fallback.
        ConfigSection block = itemsSection.getSectionWrapper("specific_properties.block");
        // A 'specific_properties.block' section without placed_model is swapped for
        // 'behaviours.block' only when the latter has one; otherwise it is kept as is.
        if (block == null || (!block.hasPath("placed_model") && itemsSection.hasPath("behaviours.block.placed_model"))) {
            block = itemsSection.getSectionWrapper("behaviours.block");
        }
        if (block == null) {
            throw new IllegalArgumentException("[Items] '" + namespace + ":" + itemID + "'. Error: Missing 'specific_properties.block' or 'behaviours.block' section. File: " + file.getFilePath());
        }
        
        // Enum valueOf throws for a name that is not a RealBlockType constant, which aborts this
        // whole item.
        final RealBlockType realBlockType = RealBlockType.valueOf(block.getString("placed_model.type"));
        // The id is allocated before any type-specific check; a result of -1 is treated below as
        // no id being left for this type.
        int blockID = IdCacheManager.getInstance().allocateBlockId(type, realBlockType, namespace, itemID);

        // Fire blocks are checked and returned first, with their own limit message, so they skip
        // custom variants, sounds, flags and the registry entries made at the end of this method.
        if (realBlockType == RealBlockType.FIRE) {
            if (blockID == -1) {
                throw new IllegalArgumentException("[Items] '" + namespace + ":" + itemID + "'. Error: This fire block would have a block id > than 15.");
            }
            return new CustomFireBlock(file, namespace, itemID, type, blockID);
        }
        
        if (blockID == -1) {
            throw new IllegalStateException("[Items] '" + namespace + ":" + itemID + "'. Error: Block would have a block id > than the max limit for blocks of type '" + realBlockType + "'. In order to add more blocks please use another type of block (REAL, REAL_NOTE, REAL_TRANSPARENT or TILE).");
        }
        
        // Each entry under custom_variants becomes one ImageInfo; an entry with no model or a bad
        // rotation is logged and left out, while the other entries still load.
        List<ImageInfo> customVariants = new ArrayList<>();
        ConfigurationSection customVariantsSection = block.getConfigurationSection("placed_model.custom_variants");
        
        if (customVariantsSection != null) {
            for (String variantName : customVariantsSection.getKeys(false)) {
                ConfigurationSection variantSection = customVariantsSection.getConfigurationSection(variantName);
                String modelName = variantSection.getString("model", null);

                if (modelName == null) {
                    PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Error: Missing 'model' for 'custom_variant' '" + variantName + "'. File: " + file.getFilePath());
                } else {
                    Integer x = (Integer) variantSection.get("x", null);
                    Integer y = (Integer) variantSection.get("y", null);

                    // Only set rotations are checked: x: 45 gives 45 % 90 = 45 and drops the
                    // variant, while x: 180 gives 0 and passes.
                    if (x != null && x % 90 != 0) {
                        PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Invalid 'x' for '" + modelName + "' block model. Allowed values: 0,90,180,270. File: " + file.getFilePath());
                        continue;
                    }
                    if (y != null && y % 90 != 0) {
                        PluginLogger.error("[Items] '" + namespace + ":" + itemID + "'. Invalid 'y' for '" + modelName + "' block model. Allowed values: 0,90,180,270. File: " + file.getFilePath());
                        continue;
                    }
                    
                    // A model name without a namespace gets the item's own, so 'stone_alt' in
                    // namespace 'mypack' becomes 'mypack:stone_alt'.
                    if (!modelName.contains(":")) {
                        modelName = namespace + ":" + modelName;
                    }

                    customVariants.add(new ImageInfo(modelName, (Integer) variantSection.get("weight", null), x, y, (Boolean) variantSection.get("uvlock", null)));
                }
            }
        } else {
            // null, not an empty list, marks a block with no custom_variants section; a section
            // whose every entry was rejected still yields an empty list.
            customVariants = null;
        }

        // drop_when_mined defaults to the opposite of cancel_drop, so cancel_drop: true alone
        // gives false. Hardness gets 0.2 added, so the default 0.5 becomes 0.7.
        PlacedCustomBlock blockItem = new PlacedCustomBlock(file, namespace, itemID, type, blockID, realBlockType, 
                ItemCategory.valueOf(block.getStringOr("placed_model.break_particles", "VANILLA")),
                block.getBooleanOr("drop_when_mined", !block.getBooleanOr("cancel_drop", false)), 
                block.getIntOr("light_level", -1), 
                block.getStringList("break_tools_blacklist"), 
                block.getStringList("break_tools_whitelist"), 
                block.getStringList("events_tools_blacklist"), 
                block.getStringList("events_tools_whitelist"), 
                block.getFloatOr("hardness", 0.5f) + 0.2f, 
                block.getBooleanOr("placed_model.shift_up", false), 
                block.getBooleanOr("placed_model.placeable_on_other_real_wire", false), 
                block.getBooleanOr("placed_model.placeable_on_water", false), 
                block.getBooleanOr("placed_model.placeable_on_lava", false), 
                block.getIntOr("placed_model.rotx", 0), 
                block.getIntOr("placed_model.roty", 0), 
                customVariants
        );

        // Each sound event has its own default volume and pitch; the name is null when the config
        // gives none.
        blockItem.sounds.initBreakSound(block.getStringOr("sound.break.name", null), block.getFloatOr("sound.break.volume", 1.0f), block.getFloatOr("sound.break.pitch", 0.8f));
        blockItem.sounds.initPlaceSound(block.getStringOr("sound.place.name", null), block.getFloatOr("sound.place.volume", 1.0f), block.getFloatOr("sound.place.pitch", 0.8f));
        blockItem.sounds.initHitSound(block.getStringOr("sound.hit.name", null), block.getFloatOr("sound.hit.volume", 0.25f), block.getFloatOr("sound.hit.pitch", 0.5f));
        blockItem.sounds.initStepSound(block.getStringOr("sound.step.name", null), block.getFloatOr("sound.step.volume", 0.15f), block.getFloatOr("sound.step.pitch", 1.0f));
        blockItem.sounds.initFallSound(block.getStringOr("sound.fall.name", null), block.getFloatOr("sound.fall.volume", 0.5f), block.getFloatOr("sound.fall.pitch", 0.75f));
        
        blockItem.setNoExplosion(block.getBooleanOr("no_explosion", false));
        blockItem.setBlastResistance(block.getFloatOr("blast_resistance", -1.0f));
        
        // These setters run only when their key is present, so an unset key leaves the block's
        // current value untouched.
        if (block.hasPath("permission_suffix.break")) {
            blockItem.setBreakPermissionSuffix(block.getStringOr("permission_suffix.break", null));
        }
        if (block.hasPath("permission_suffix.place")) {
            blockItem.setPlacePermissionSuffix(block.getStringOr("permission_suffix.place", null));
        }
        if (block.hasPath("drop_on_silk_touch")) {
            blockItem.setDropOnSilkTouch(block.getBooleanOr("drop_on_silk_touch", true));
        }
        if (block.hasPath("drop_on_shears")) {
            blockItem.setDropOnShears(block.getBooleanOr("drop_on_shears", true));
        }

        // The block goes into three registry collections: the custom block list, pendingItems
        // keyed by namespaced id, and pendingVariants keyed by numeric block id.
        ItemRegistry.getInstance().customBlocks.add(blockItem);
        ItemRegistry.getInstance().pendingItems.put(blockItem.getNamespacedID(), blockItem);
        ItemRegistry.getInstance().pendingVariants.put(blockID, blockItem);
        
        return blockItem;
    }
}
