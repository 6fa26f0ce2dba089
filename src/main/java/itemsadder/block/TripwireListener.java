/*
 * Overrides vanilla tripwire behaviour. Every tripwire physics update is cancelled: custom
 * tripwires are re-placed, and plain ones are either reset and resent to nearby players or removed
 * with a throttled warning. Stepping on tripwires, placing them, flow into them and drops from
 * custom ones are blocked, as are bucket empties onto any custom block. On Paper, a second
 * listener covers destroy events.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.WeakHashMap;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Tripwire;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;

public final class TripwireListener implements ManagedListener {

    /**
     * Time of each player's last warning, in milliseconds; weak keys let an entry go once its
     * Player is no longer referenced elsewhere.
     */
    WeakHashMap<Player, Long> lastMessageTimes;

    public TripwireListener() {
        lastMessageTimes = new WeakHashMap<>();
    }

    @Override
    public void register(Plugin plugin) {
        EventRegistrar.register(this, plugin);

        // Any Throwable from registering the Paper listener is logged rather than propagated, so
        // this listener stays registered.
        if(PaperFlags.PAPER_EVENTS)
        {
            try {
                EventRegistrar.register(new PaperTripwireListener(), plugin);
            } catch (Throwable t) {
                PluginLogger.warn("Failed to register Paper event listener for tripwires.", t);
            } } }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onPhysicalInteract(PlayerInteractEvent event) {
        // Physical actions such as stepping are cancelled on tripwires; other actions pass.
        if (event.getAction() == Action.PHYSICAL) {
            if (event.getClickedBlock().getType() != Material.TRIPWIRE)
                return;
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    private void onBlockPhysics(final BlockPhysicsEvent event) {

        final Block block = event.getBlock();

        // This handler has no ignoreCancelled, so it runs even for already-cancelled events and
        // cancels every tripwire physics update.
        if (block.getType() == Material.TRIPWIRE) {
            final Material mat = event.getSourceBlock().getType();

            event.setCancelled(true);

            RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);

            if (cache.isCustomBlock(block)) {
                PlacedCustomBlock customBlock = ItemRegistry.getInstance().getBlockItemById(cache.getCustomBlockId(block));
                if (customBlock == null) return;

                // When the update comes from a note block, re-placing waits five ticks. It is
                // dropped if, by then, the block's material or its cached custom id has changed.
                // Updates from other sources re-place at once.
                Material original = block.getType();
                if (mat == Material.NOTE_BLOCK) {
                    SchedulerUtils.runSyncLater(() -> {
                        if(block.getType() == original && customBlock.getNamespacedID().equals(cache.getCustomBlockId(block))) {
                            customBlock.placeBlock(block, false); }
                    }, 5L);

                } else {
                    customBlock.placeBlock(block, false);
                }

            } else {
                // A plain tripwire that is unattached and not updated by a hook is reset to
                // tripwire, and two ticks later players within 32 blocks are shown
                // MaterialMapper.tripwireData. An attached one, or one updated by a hook, is
                // removed, and players within 10 blocks are warned.
                if (!((Tripwire) block.getBlockData()).isAttached() && mat != Material.TRIPWIRE_HOOK) {
                    BlockManager.getBlockChanger().setBlockType(block, Material.TRIPWIRE);

                    SchedulerUtils.runSyncLater(() -> {
                        for (Player pl : LocationUtils.getNearbyPlayers(block.getLocation(), 32))
                            pl.sendBlockChange(block.getLocation(), MaterialMapper.tripwireData); }, 2L);
                } else {
                    BlockManager.getBlockChanger().setBlockType(block, Material.AIR);

                    SchedulerUtils.runSyncLater(() -> {
                        for (Player pl : LocationUtils.getNearbyPlayers(block.getLocation(), 10)) {

                            // Throttle the warning to at most once per second per player
                            if(!lastMessageTimes.containsKey(pl) || (lastMessageTimes.containsKey(pl) &&  System.currentTimeMillis() - lastMessageTimes.get(pl) > 1000))
                            {
                                // The timestamp is stored on every pass, including passes whose
                                // message was suppressed, so a player who keeps triggering this
                                // less than a second apart gets no new message.
                                PluginLogger.sendPrefixed(pl, Main.langFile.get("tripwires-disabled"));

                            } lastMessageTimes.put(pl, System.currentTimeMillis()); } }, 2L);
                } } } }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onBlockPlace(BlockPlaceEvent event) {
        if (EventRegistrar.isCustomBlockPlace(event))
            return;

        final Block block = event.getBlock();

        // A tripwire placed outside custom placement is cancelled and the held item's custom data
        // cleared. Two ticks later the position is set to MaterialMapper.tripwireData without
        // physics.
        if (block.getType() == Material.TRIPWIRE) {
            event.setCancelled(true);
            ItemUtils.clearCustomData(event.getItemInHand());
            SchedulerUtils.runSyncLater(() -> block.setBlockData(MaterialMapper.tripwireData, false), 2L);
        } }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        final Block block = event.getBlock();

        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);

        // Blocks bucket emptying at any cached custom block, not only tripwires.
        if (cache.isCustomBlock(block)) {
            event.setCancelled(true);

        } }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onBlockFromTo(BlockFromToEvent event) {
        // Flow into a tripwire position is cancelled.
        if (event.getToBlock().getType() == Material.TRIPWIRE) {
            event.setCancelled(true);

        } }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onBlockDropItem(BlockDropItemEvent event) {
        // The block's type is read from the state captured before it broke. Drops from a custom
        // tripwire are discarded; empty drop lists are skipped.
        if (event.getItems().size() > 0 && event.getBlockState().getType() == Material.TRIPWIRE) {
            Block block = event.getBlock();

            RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);

            if (cache.isCustomBlock(block)) {
                event.getItems().clear();
                event.setCancelled(true);
            }
        }
    }
}
