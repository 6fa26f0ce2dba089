/*
 * Replaces a custom item's contents with the matching MMOItems item while keeping values the swap
 * would overwrite. The ItemStack variant reads the MMOItems type and id from the stack itself and
 * swaps its contents in place. It then restores the amount, leather dye and display name and
 * refreshes the custom item. The CustomItem variant takes the type and id from the caller. Both do
 * nothing without MMOItems, uppercase the type and id before lookup, and log failures rather than
 * throw.
 */
package dev.lone.itemsadder.Core.OtherPlugins.mmoitems;

import dev.lone.itemsadder.Main;

import itemsadder.block.CustomItem;
import itemsadder.block.ItemRegistry;
import itemsadder.block.ItemUtils;
import itemsadder.block.PluginLogger;

import net.Indyuce.mmoitems.MMOItems;
import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class MmoItemsHook
{
    public static void injectMmoItem(ItemStack is)
    {
        // Returns silently when MMOItems is absent, when the stack is not a custom item, or when
        // it carries no MMOItems type or id.
        if (!Main.mmoItemsPresent) return;
        if (!CustomItem.isCustomItem(is)) return;
        String typeStr = MMOItems.getTypeName(is);
        if (typeStr == null) return;
        String idStr = MMOItems.getID(is);
        if (idStr == null) return;
        // Uppercasing means "sword" and "SWORD" resolve to the same type and id.
        typeStr = typeStr.toUpperCase();
        idStr = idStr.toUpperCase();

        //Storing current display name
        Component displayName = ItemUtils.getItemNameComponent(is);
        try
        {
            //Storing current amount
            int amount = is.getAmount();
            // The dye is captured before the swap, because the new meta would replace it. It stays
            // null for non-leather items, which skips the restore below.
            Color dyedColor = null;
            if (is.getItemMeta() instanceof LeatherArmorMeta)
            {
                LeatherArmorMeta leatherMeta = (LeatherArmorMeta) is.getItemMeta();
                dyedColor = leatherMeta.getColor();
            }

            ItemUtils.replaceItem(is, MMOItems.plugin.getItem(MMOItems.plugin.getTypes().get(typeStr), idStr));
            is.setAmount(amount);
            if (dyedColor != null)
            {
                LeatherArmorMeta leatherMeta = (LeatherArmorMeta) is.getItemMeta();
                leatherMeta.setColor(dyedColor);
                is.setItemMeta(leatherMeta);
            }
        }
        catch (Exception e)
        {
            // The log message needs the registry entry. If fetching it also fails, only the stack
            // trace is printed.
            try
            {
                CustomItem customItem = ItemRegistry.getInstance().getCustomItem(is);
                PluginLogger.error("Error loading MMOItems integration for item " + customItem.getNamespacedID() + ". Please check if the MMOItem of type '" + typeStr + "' and id '" + idStr + "' exists in MMOItems plugin. File: " + customItem.getFilePath());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // This also runs after a failed swap, so every stack past the early returns gets its
        // stored name back and is refreshed.
        ItemUtils.setCustomName(is, displayName);
        CustomItem.updateItem(is);
    }

    public static void injectMmoItem(CustomItem customItem, String mmoItemTypeStr, String mmoItemIdStr, boolean useMmoitemDisplayName)
    {
        if (!Main.mmoItemsPresent || mmoItemTypeStr == null || mmoItemIdStr == null)
        {
            return;
        }

        String itemDisplayName = customItem.getDisplayName();
        mmoItemTypeStr = mmoItemTypeStr.toUpperCase();
        mmoItemIdStr = mmoItemIdStr.toUpperCase();

        try
        {
            customItem.setItemStack(MMOItems.plugin.getItem(MMOItems.plugin.getTypes().get(mmoItemTypeStr), mmoItemIdStr));
            // Keeps the item's own name unless the caller asked for the MMOItems name.
            if (!useMmoitemDisplayName) customItem.setDisplayName(itemDisplayName);
        }
        catch (NullPointerException e)
        {
            // A NullPointerException is treated as an unknown type or id.
            PluginLogger.error("Error loading MMOItems integration for item " + customItem.getNamespacedID() + ". Please check if the MMOItem of type '" + mmoItemTypeStr + "' and id '" + mmoItemIdStr + "' exists in MMOItems plugin. File: " + customItem.getFilePath());
        }
        catch (Throwable e)
        {
            // Any other throwable gets a hint about the MMOItems install instead.
            PluginLogger.error("Error loading MMOItems integration for item " + customItem.getNamespacedID() + ". Please check if MMOItem is up to date and running. File: " + customItem.getFilePath());
        }
    }
}
