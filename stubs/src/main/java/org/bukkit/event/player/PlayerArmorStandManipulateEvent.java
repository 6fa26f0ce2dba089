// Stand-in for the game server API (org.bukkit.event.player): only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
    private ItemStack playerItem;
    private ItemStack armorStandItem;
    private EquipmentSlot slot;
    private static final HandlerList handlers = new HandlerList();

    public PlayerArmorStandManipulateEvent(Player who, ArmorStand clicked, ItemStack playerItem, ItemStack armorStandItem, EquipmentSlot slot, EquipmentSlot hand) {
        super(who, clicked, hand);
        this.playerItem = playerItem;
        this.armorStandItem = armorStandItem;
        this.slot = slot;
    }

    public ItemStack getPlayerItem() {
        return playerItem;
    }

    public ItemStack getArmorStandItem() {
        return armorStandItem;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    @Override
    public ArmorStand getRightClicked() {
        return (ArmorStand) super.getRightClicked();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
