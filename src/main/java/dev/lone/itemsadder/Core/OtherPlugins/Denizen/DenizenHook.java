/*
 * Connects custom items and blocks to the Denizen scripting plugin. hook registers tags on items
 * and locations, an item mechanism and the set_custom_block command, all answered through
 * ItemRegistry. unhook removes the same tag and mechanism names from Denizen's registries, then
 * finds and removes the command. Both catch any Throwable and only log it, so a failure never
 * propagates to the caller.
 */
package dev.lone.itemsadder.Core.OtherPlugins.Denizen;

import com.denizenscript.denizen.objects.ItemTag;
import com.denizenscript.denizen.objects.LocationTag;
import com.denizenscript.denizen.scripts.commands.BukkitCommandRegistry;
import com.denizenscript.denizencore.DenizenCore;
import com.denizenscript.denizencore.objects.core.ElementTag;
import com.denizenscript.denizencore.scripts.commands.AbstractCommand;

import itemsadder.block.ItemRegistry;
import itemsadder.block.PluginLogger;
import itemsadder.block.RegionCache;
import itemsadder.block.CustomItem;

import java.util.Map;

public class DenizenHook {
    /**
     * All registrations share one try block, so a failure partway keeps what was already
     * registered and logs the rest as one error; catching Throwable also covers linkage errors
     * from Denizen classes.
     */
    @SuppressWarnings("unchecked")
    public static void hook() {
        try {
            ItemTag.tagProcessor.registerTag(ElementTag.class, "is_ia_item", ((attribute, itemTag) -> {
                // Produces a boolean element that is true when the registry recognizes the stack
                // as a custom item.
                return new ElementTag(ItemRegistry.getInstance().isCustomItem(itemTag.getItemStack()));
            }));
            ItemTag.tagProcessor.registerTag(ElementTag.class, "is_ia_block", ((attribute, itemTag) -> {
                return new ElementTag(ItemRegistry.getInstance().isBlockItem(itemTag.getItemStack()));
            }));
            ItemTag.tagProcessor.registerTag(ElementTag.class, "ia_namespaced_id", ((attribute, itemTag) -> {
                CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemTag.getItemStack());
                // For a plain item the tag reports an error through the attribute and returns null
                // rather than an ID.
                if (customItem == null) {
                    attribute.echoError("Not a custom ItemAdder item.");
                    return null;
                }
                return new ElementTag(customItem.getNamespacedID());
            }));
            // The lambda receives a LocationTag.
            LocationTag.tagProcessor.registerTag(ElementTag.class, "is_ia_block", ((attribute, locationTag) -> {
                // This check uses ItemRegistry's static method rather than the shared instance.
                return new ElementTag(ItemRegistry.isCustomBlock(locationTag.getBlock()));
            }));
            LocationTag.tagProcessor.registerTag(ElementTag.class, "ia_namespaced_id", ((attribute, locationTag) -> {
                // The block's region cache both confirms that the block is custom and then
                // supplies its ID.
                RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(locationTag.getBlock());
                if (!regionCache.isCustomBlock(locationTag.getBlock())) {
                    attribute.echoError("Not a custom ItemAdder block.");
                    return null;
                }
                return new ElementTag(regionCache.getCustomBlockId(locationTag.getBlock()));
            }));
            // Setting ia_namespaced_id on an item replaces its stack with the named custom item's
            // stack; an unknown ID echoes an error and leaves the item unchanged.
            ItemTag.tagProcessor.registerMechanism("ia_namespaced_id", true, ElementTag.class, (itemTag, mechanism, element) -> {
                CustomItem customItem = ItemRegistry.getInstance().getItem(element.asString());
                if (customItem == null ) {
                    mechanism.echoError("Not a custom ItemAdder item: " + element.asString());
                    return;
                }
                itemTag.setItemStack(customItem.getItemStack());
            });
            // The command's name comes from the SetCustomBlock constructor.
            BukkitCommandRegistry.registerCommand(SetCustomBlock.class);
        } catch (Throwable t) {
            PluginLogger.error("Error while hooking into Denizen", t);
        }
    }

    public static void unhook() {
        try {
            // Keys match the names used in hook, so each registered tag is removed.
            ItemTag.tagProcessor.registeredObjectTags.remove("is_ia_item");
            ItemTag.tagProcessor.registeredObjectTags.remove("is_ia_block");
            ItemTag.tagProcessor.registeredObjectTags.remove("ia_namespaced_id");
            LocationTag.tagProcessor.registeredObjectTags.remove("is_ia_block");
            LocationTag.tagProcessor.registeredObjectTags.remove("ia_namespaced_id");
            ItemTag.tagProcessor.registeredMechanisms.remove("ia_namespaced_id");
            LocationTag.tagProcessor.registeredMechanisms.remove("ia_namespaced_id");
            String commandName = null;
            // Command instances are keyed by name, so the key is found by matching the instance's
            // class.
            for (Map.Entry<String, AbstractCommand> entry : DenizenCore.commandRegistry.instances.entrySet()) {
                if (entry.getValue().getClass().equals(SetCustomBlock.class)) {
                    commandName = entry.getKey();
                    break;
                }
            }
            // A null name means the command was never registered, and nothing more is removed.
            if (commandName != null) {
                DenizenCore.commandRegistry.instances.remove(commandName);
                DenizenCore.commandRegistry.classes.remove(SetCustomBlock.class);
            }
        } catch (Throwable t) {
            PluginLogger.error("Error while unhooking from Denizen", t);
        }
    }
}
