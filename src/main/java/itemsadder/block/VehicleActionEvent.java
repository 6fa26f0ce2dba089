/*
 * A cancellable Bukkit event that carries a player, a block, a PlacedCustomBlock and a
 * RegionCache. Listeners can cancel it, swap the player, block or kind, and set the drop-items and
 * dropped-itself flags; the code that fires it then reads these back.
 */
package itemsadder.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class VehicleActionEvent extends Event implements Cancellable {
    Player player;
    Block block;
    PlacedCustomBlock kind;
    /**
     * The context is final and has no setter, unlike the player, block and kind, which listeners
     * may replace.
     */
    final RegionCache context;
    /**
     * A single static HandlerList is shared by every instance and returned by both getHandlers and
     * getHandlerList, which is the pair Bukkit looks up when registering and calling listeners.
     */
    private static final HandlerList handlers = new HandlerList();
    private boolean isCancelled;
    /**
     * The drop-items flag is separate from cancellation and defaults to true.
     */
    private boolean dropItems = true;
    /**
     * The dropped-itself flag defaults to false and is only read back through isDroppedItself; this
     * class does nothing with it.
     */
    private boolean droppedItself;

    public VehicleActionEvent(Player player, Block block, PlacedCustomBlock kind, RegionCache context) {
        // Passing false marks the event as synchronous, so Bukkit expects it to be fired from the
        // main server thread.
        super(false);
        this.player = player;
        this.block = block;
        this.kind = kind;
        this.isCancelled = false;
        this.context = context;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static @NotNull HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.isCancelled = cancel;
    }

    public @NotNull Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public void setBlock(Block block) {
        this.block = block;
    }

    public PlacedCustomBlock getKind() {
        return kind;
    }

    public void setKind(PlacedCustomBlock kind) {
        this.kind = kind;
    }

    public RegionCache getContext() {
        return context;
    }

    public void setDropItems(boolean dropItems) {
        this.dropItems = dropItems;
    }
    public boolean isDropItems() {
        return dropItems;
    }

    public void setDroppedItself(boolean droppedItself) {
        this.droppedItself = droppedItself;
    }
    public boolean isDroppedItself() {
        return droppedItself;
    }
}
