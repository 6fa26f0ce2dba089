/*
 * Wraps one ItemsAdder custom item as a MythicMobs item drop, giving MythicMobs a Bukkit stack of
 * that item sized to the rolled amount.
 */
package dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.drops;

import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.bukkit.adapters.item.ItemComponentBukkitItemStack;

import itemsadder.block.CustomItem;

import org.bukkit.inventory.ItemStack;

public class CustomItemDrop
        implements IItemDrop {
    private final CustomItem customItem;

    public CustomItemDrop(MythicLineConfig config, String argument, CustomItem customItem) {
        this.customItem = customItem;
    }

    @Override
    public AbstractItemStack getDrop(DropMetadata dropMetadata, double amount) {
        // The fractional amount is truncated, so 2.7 becomes 2 and anything below 1 becomes 0, in
        // which case no stack is returned.
        final int amountInt = (int) amount;
        if (amountInt > 0) {
            ItemStack mcDrop = customItem.getItemStack();
            mcDrop.setAmount(amountInt);
            return new ItemComponentBukkitItemStack(mcDrop);
        }
        return null;
    }
}
