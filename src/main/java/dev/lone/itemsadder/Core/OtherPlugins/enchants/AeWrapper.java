/*
 * Wraps calls to the AEAPI enchant library. Each apply method asks AEAPI for the enchanted result,
 * merges that NBT into the item and saves it. The ItemStack variant reports failure as a returned
 * message, while the CustomItem variant rethrows it.
 */
package dev.lone.itemsadder.Core.OtherPlugins.enchants;

import beer.devs.fastnbt.nms.nbt.NItem;

import itemsadder.block.CustomItem;

import net.advancedplugins.ae.api.AEAPI;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class AeWrapper
{
    /**
     * Returns null on success, otherwise the message of the caught exception.
     */
    @Nullable
    public static String applyEnchant(ItemStack finalItem, String id, int level)
    {
        try
        {
            NItem nItem = new NItem(finalItem);
            nItem.merge(AEAPI.applyEnchant(id, level, finalItem));
            nItem.save();
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
        return null;
    }

    public static void applyEnchant(CustomItem customItem, String enchantId, int level)
    {
        try
        {
            customItem.getNItem().merge(AEAPI.applyEnchant(enchantId, level, customItem));
            customItem.saveNbt();
        }
        catch (Throwable e)
        {
            // Any failure, errors included, is rethrown unchecked, so callers need no catch block.
            throw new RuntimeException(e);
        }
    }

    public static boolean isCustomEnchant(String enchantId)
    {
        return AEAPI.isAnEnchantment(enchantId);
    }

}
