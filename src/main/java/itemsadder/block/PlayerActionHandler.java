/*
 * Defines player actions that need server internals behind one interface, so callers pass only
 * Bukkit and ProtocolLib types. These actions are packet edits, attacks, entity interactions,
 * client-side break speed, item use on blocks, cooldowns and hand swings. Two default methods wrap
 * interactEntity behind a Bukkit interact event, and the chat-completion methods default to doing
 * nothing.
 */
package itemsadder.block;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public interface PlayerActionHandler {
    int getContainerId(Player player);

    void addEquipmentEntry(PacketContainer container, EnumWrappers.ItemSlot slot, ItemStack item);

    void attackEntity(Player player, Entity entity);

    void interactEntity(Player player, Entity entity);

    /**
     * Fires PlayerInteractAtEntityEvent for the main hand and interacts only if
     * EventRegistrar.callEvent returns true.
     */
    default void interactAtEntity(Player p, Entity e, Vector vector) {
        // The vector reaches only the event as the clicked position; interactEntity does not
        // receive it.
        PlayerInteractAtEntityEvent event = new PlayerInteractAtEntityEvent(p, e, vector, org.bukkit.inventory.EquipmentSlot.HAND);
        if (EventRegistrar.callEvent(event)) {
            this.interactEntity(p, e);
        }

    }

    /**
     * The same event gate as interactAtEntity, but it fires the plain entity-interact event, which
     * carries no click position.
     */
    default void interactEntityWithEvent(Player p, Entity e) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(p, e, org.bukkit.inventory.EquipmentSlot.HAND);
        if (EventRegistrar.callEvent(event)) {
            this.interactEntity(p, e);
        }

    }

    /**
     * No-op default, so an implementation may leave chat completions out.
     */
    default void addCompletions(Player player, @NotNull Collection<String> completions) {
    }

    default void removeCompletions(Player player, @NotNull Collection<String> completions) {
    }

    void setBlockBreakSpeed(Player player, float multiplier);

    void resetBlockBreakSpeed(Player player);

    /**
     * Returns whether the use counted as consumed.
     */
    boolean useItemOnBlock(Player player, org.bukkit.inventory.EquipmentSlot equipmentSlot, Block block, Location hitLocation, BlockFace facing);

    void setCooldown(Player player, ItemStack item, int duration);

    void swingHand(Player player, org.bukkit.inventory.EquipmentSlot hand);
}
