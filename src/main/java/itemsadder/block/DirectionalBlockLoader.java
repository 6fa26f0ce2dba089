/*
 * Expands a placed custom block into rotated copies, one per face, according to its
 * directional_mode. For each face in BlockUtil.FACES a rotation is worked out from the mode, and
 * each rotated face is linked as a neighbour of the original's placed model. The linked block is
 * one already found at that rotation, a block registered as '<id>_<face>', or a fresh clone.
 * Clones are gathered during the loop and added to the registry indexes only after it ends.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.block.BlockFace;

public class DirectionalBlockLoader {

    public static void applyDirectionalBlocks(PlacedCustomBlock blockItem) {
        final ItemRegistry registry = ItemRegistry.getInstance();
        // Defaults to null; the callback logs only when a name was given, so a missing key is
        // silent and skips everything below. Only the specific_properties.block path is read here.
        UpdateMode mode = (UpdateMode) blockItem.getConfigFile().getEnumOrReport(
            "items." + blockItem.id + ".specific_properties.block.placed_model.directional_mode",
            UpdateMode.class,
            null,
            modeName -> {
                if (modeName != null) {
                    PluginLogger.error("[Items] '" + blockItem.getNamespacedID() + 
                        "'. Error: Unknown 'directional_mode' value '" + modeName + 
                        "'. File: " + blockItem.getFilePath());
                }
            }
        );

        if (mode != null && blockItem.placedModel != null) {
            // Returns before setState or any linking, so a block with too few textures is left
            // unchanged.
            if (blockItem.getTextures().size() < 6) {
                PluginLogger.warn("[Items] '" + blockItem.getNamespacedID() + 
                    "'. Not enough textures for directional block. Provide all 6 faces textures. File: " + 
                    blockItem.getFilePath());
                return;
            }

            List<PlacedCustomBlock> newItems = new ArrayList<>();
            blockItem.placedModel.setState(mode);

            for (BlockFace face : BlockUtil.FACES) {
                // Rotation starts at zero; a face a mode does not list keeps zero and is not
                // linked to any copy.
                BlockRotation rot = new BlockRotation(0, 0, 0);

                // Unrotated faces per mode: ALL leaves UP, LOG leaves UP and DOWN, FURNACE leaves
                // NORTH, UP and DOWN, DROPPER leaves NORTH. West uses -90 rather than 270.
                switch (mode) {
                    case ALL:
                        switch (face) {
                            case SOUTH:
                                rot.x = 90;
                                rot.y = 180;
                                break;
                            case NORTH:
                                rot.x = 90;
                                break;
                            case EAST:
                                rot.x = 90;
                                rot.y = 90;
                                break;
                            case WEST:
                                rot.x = 90;
                                rot.y = -90;
                                break;
                            case DOWN:
                                rot.x = 180;
                                rot.y = 180;
                                break;
                        }
                        break;

                    case LOG:
                        switch (face) {
                            case SOUTH:
                            case NORTH:
                                rot.x = 90;
                                break;
                            case EAST:
                            case WEST:
                                rot.x = 90;
                                rot.y = 90;
                                break;
                        }
                        break;

                    case FURNACE:
                        switch (face) {
                            case SOUTH:
                                rot.y = 180;
                                break;
                            case EAST:
                                rot.y = 90;
                                break;
                            case WEST:
                                rot.y = -90;
                                break;
                        }
                        break;

                    case DROPPER:
                        switch (face) {
                            case SOUTH:
                                rot.y = 180;
                                break;
                            case EAST:
                                rot.y = 90;
                                break;
                            case WEST:
                                rot.y = -90;
                                break;
                            case DOWN:
                                rot.x = 90;
                                rot.y = 180;
                                break;
                            case UP:
                                rot.x = -90;
                                break;
                        }
                        break;
                }

                // An unrotated face keeps the original block
                if (rot.x != 0 || rot.y != 0 || rot.z != 0) {
                    // The lookup is keyed on the x/y rotation only; in LOG mode SOUTH and NORTH
                    // both produce (90, 0), and a non-null result is linked to this face without
                    // lookup by id or cloning.
                    PlacedCustomBlock existingDirectional = blockItem.placedModel.findNeighborAt(rot.x, rot.y);

                    if (existingDirectional != null) {
                        PluginLogger.devLog("[Items] '" + blockItem.getNamespacedID() + 
                            "'. Using previously created directional block '" + 
                            existingDirectional.getNamespacedID() + "' for face '" + face.name() + 
                            "'. File: " + blockItem.getFilePath());
                        blockItem.placedModel.setNeighbor(face, existingDirectional);
                    } else {
                        // For block 'ruby' and face EAST the id is 'ruby_east'.
                        String directionalID = blockItem.getId() + "_" + face.name().toLowerCase();
                        PlacedCustomBlock directionalItem = ItemRegistry.getInstance().getBlockItemById(directionalID);

                        // A block already registered under that id is reused, with x written as
                        // its variant and y as its sub-variant.
                        if (directionalItem != null) {
                            PluginLogger.log("[Items] '" + blockItem.getNamespacedID() + 
                                "'. Using existing directional block '" + directionalItem.getNamespacedID() + 
                                "'. File: " + blockItem.getFilePath());
                            directionalItem.placedModel.setVariant(rot.x);
                            directionalItem.placedModel.setSubVariant(rot.y);
                            directionalItem.placedModel.setFlagged(true);
                        } else {
                            // Otherwise a clone carrying the rotation is made; it is only
                            // registered after the loop.
                            directionalItem = blockItem.cloneFor(directionalID, rot);
                            newItems.add(directionalItem);
                        }

                        directionalItem.placedModel.setFlagged(true);
                        blockItem.placedModel.setNeighbor(face, directionalItem);
                    }
                }
            }

            // Each clone is indexed by namespaced id, registry key, short id, material and
            // namespace; computeIfAbsent creates each bucket on first use.
            for (PlacedCustomBlock newItem : newItems) {
                registry.customBlocks.add(newItem);
                registry.pendingItems.put(newItem.getNamespacedID(), blockItem);
                registry.pendingVariants.put(blockItem.placedModel.id, blockItem);
                registry.itemsByKey.put(newItem.getNamespacedID(), newItem);
                registry.itemsByShortId.put(newItem.getId(), newItem);
                registry.itemsByKey.put(newItem.registryKey, newItem);
                ((List) registry.itemsByMaterial.computeIfAbsent(newItem.getType(), k -> new ArrayList())).add(newItem);
                ((HashMap) registry.materialSubMap.computeIfAbsent(newItem.getType(), k -> new HashMap())).put(newItem.getNamespacedID(), newItem);
                ((HashMap) registry.blockStateMap.computeIfAbsent(newItem.getNamespace(), k -> new HashMap())).put(newItem.getId(), newItem);
                PluginLogger.devLog("Created directional block '" + newItem.getNamespacedID() + 
                    "' from '" + blockItem.getNamespacedID() + "'.");
            }

            // The count covers only new clones, not blocks reused by rotation or id.
            PluginLogger.log("[Items] Created " + newItems.size() + " directional items for block '" + 
                blockItem.getNamespacedID() + "' ('" + mode.name() + "'). File: " + blockItem.getFilePath());
        }
    }
}
