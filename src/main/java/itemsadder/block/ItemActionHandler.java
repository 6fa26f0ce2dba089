/*
 * Funnels many Bukkit and custom events into one abstract handle method that receives the event,
 * the custom item, its stack and the acting player. Each default overload pulls the player out of
 * its event. Those tied to a block go through a block-taking overload that by default drops the
 * block and delegates onward. Java picks an overload by the argument's static type, so a caller
 * holding only an Event reaches the abstract method directly and must supply the player itself.
 */
package itemsadder.block;

import com.jeff_media.armorequipevent.ArmorEquipEvent;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;

public interface ItemActionHandler {

    /**
     * This is the single method implementations must provide. The player may be null where an
     * overload's event yields none.
     */
    ItemResult handle(Event event, CustomItem item, ItemStack stack, Player player);

    /**
     * Implementations that need the block override this; by default the block is discarded.
     */
    default ItemResult handle(Event event, Block block, CustomItem item, ItemStack stack, Player player) {
        return this.handle(event, item, stack, player);
    }

    default ItemResult handle(BlockBreakEvent event, CustomItem item, ItemStack stack) {
        return handle(event, event.getBlock(), item, stack, event.getPlayer());
    }

    default ItemResult handle(VehicleActionEvent event, CustomItem item, ItemStack stack) {
        return handle(event, event.getBlock(), item, stack, event.getPlayer());
    }

    default ItemResult handle(PlayerInteractEvent event, CustomItem item, ItemStack stack) {
        // getClickedBlock is null for clicks in the air, so block-aware overrides must allow a
        // null block.
        return handle(event, event.getClickedBlock(), item, stack, event.getPlayer());
    }

    default ItemResult handle(EntityDamageByEntityEvent event, CustomItem item, ItemStack stack) {
        // The cast throws ClassCastException when the damager is not a player, for example a
        // zombie or an arrow.
        return this.handle(event, item, stack, (Player) event.getDamager());
    }

    default ItemResult handle(EntityDeathEvent event, CustomItem item, ItemStack stack) {
        // getKiller is null when no player caused the death, so the player passed on may be null.
        return this.handle(event, item, stack, event.getEntity().getKiller());
    }

    default ItemResult handle(PlayerInteractEntityEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(PlayerDropItemEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(HeldItemCheckEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(EntityShootBowEvent event, CustomItem item, ItemStack stack) {
        // As with the damage overload, a non-player shooter makes this cast fail.
        return this.handle(event, item, stack, (Player) event.getEntity());
    }

    default ItemResult handle(LivingEntityEquipEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, (Player) event.getEntity());
    }

    default ItemResult handle(PlayerItemConsumeEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }


    default ItemResult handle(FoodLevelChangeEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, (Player) event.getEntity());
    }

    default ItemResult handle(PlayerEditBookEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(PlayerFishEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(InventoryClickEvent event, CustomItem item, ItemStack stack) {
        // getWhoClicked returns a HumanEntity, and the cast assumes it is a Player.
        return this.handle(event, item, stack, (Player) event.getWhoClicked());
    }

    default ItemResult handle(ProjectileLaunchEvent event, CustomItem item, ItemStack stack) {
        // getShooter returns a ProjectileSource, so a dispenser or mob shooter makes the Player
        // cast throw.
        return this.handle(event, item, stack, (Player) event.getEntity().getShooter());
    }

    default ItemResult handle(ProjectileHitEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, (Player) event.getEntity().getShooter());
    }

    default ItemResult handle(PlayerItemHeldEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(InventoryDragEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, (Player) event.getWhoClicked());
    }

    default ItemResult handle(PlayerPickupItemEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(PlayerBucketEmptyEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, event.getBlock(), item, stack, event.getPlayer());
    }

    default ItemResult handle(PlayerBucketFillEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, event.getBlock(), item, stack, event.getPlayer());
    }

    default ItemResult handle(ArmorEquipEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(PlayerItemBreakEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(PlayerSwapHandItemsEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    /**
     * This is the catch-all for player events without a more specific overload. A
     * PlayerInteractEvent still binds to its own overload, since that one is more specific.
     */
    default ItemResult handle(PlayerEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.getPlayer());
    }

    default ItemResult handle(PlayerEntityEvent event, CustomItem item, ItemStack stack) {
        // These event types expose the player as a public field rather than through a getter.
        return this.handle(event, item, stack, event.player);
    }

    default ItemResult handle(PlayerTargetEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.player);
    }

    default ItemResult handle(PlayerEntityHandEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.player);
    }

    default ItemResult handle(CustomPlayerEvent event, CustomItem item, ItemStack stack) {
        return this.handle(event, item, stack, event.player);
    }
}
