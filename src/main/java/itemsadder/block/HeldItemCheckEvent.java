/*
 * Carries a player, a main-hand item and that item's hotbar slot so that listeners can refuse the
 * action with setCancelled(true). super(true) makes it an asynchronous Bukkit event, which Bukkit
 * refuses to fire from the main server thread.
 */
package itemsadder.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Fired to check whether a player may act with the item held in the main hand.
 */
public class HeldItemCheckEvent extends Event implements Cancellable {
    private final ItemStack item;
    private final int heldSlot;
    private final Player player;
    private boolean cancelled = false;
    /**
     * Bukkit requires this shared handler list to be returned by both getHandlers and the static
     * getHandlerList.
     */
    private static final HandlerList HANDLER_LIST = new HandlerList();

    public HeldItemCheckEvent(Player player, ItemStack item, int heldSlot) {
        super(true);
        this.player = player;
        this.item = item;
        this.heldSlot = heldSlot;
    }

    /**
     * Captures the main-hand item and held slot when the event is created, so later inventory
     * changes are not reflected in it.
     */
    public HeldItemCheckEvent(Player player) {
        this(player, player.getInventory().getItemInMainHand(), player.getInventory().getHeldItemSlot());
    }

    public ItemStack getItemStack() {
        return this.item;
    }

    public int getHeldSlot() {
        return this.heldSlot;
    }

    public Player getPlayer() {
        return this.player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean canceled) {
        cancelled = canceled;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return HANDLER_LIST;
    }

    public static HandlerList getHandlerList() {
        return HANDLER_LIST;
    }
}
