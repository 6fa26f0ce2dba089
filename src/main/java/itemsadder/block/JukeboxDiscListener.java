/*
 * Plays custom music discs in vanilla jukeboxes by keeping the disc item and its sound key in the
 * block's region cache instead of the jukebox's record slot. Right-clicking an empty jukebox with
 * a disc starts the sound, stores the data and consumes one item; right-clicking a jukebox that
 * has stored data, breaking it, an inventory move into it, or the block no longer being a jukebox
 * ejects the disc through dropDisc. A repeating async task tracks playing jukeboxes, dropping
 * entries whose block is no longer active, spawning a note particle, and scheduling ejection on
 * the main thread when the block changed type.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.block.Jukebox;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class JukeboxDiscListener implements ListenerModule {
    /**
     * Only the keys matter; every entry is stored with -1 and the value is never read.
     */
    private final ConcurrentHashMap<Block, Integer> playingJukeboxes = new ConcurrentHashMap<>();
    JukeboxMoveListener moveListener;

    public JukeboxDiscListener(Plugin plugin) {
        EventRegistrar.register(this, plugin);
        moveListener = new JukeboxMoveListener(this);
        EventRegistrar.register(moveListener, plugin);

        // Runs every 20 ticks; removing entries while iterating is allowed on a ConcurrentHashMap
        // key set.
        SchedulerUtils.runAsyncTimer((Consumer<BukkitRunnable>) bukkitRunnable -> {
            for (Block block : playingJukeboxes.keySet()) {
                if (!LocationUtils.isActive(block)) {
                    playingJukeboxes.remove(block);
                    continue;
                }
                block.getWorld().spawnParticle(Particle.NOTE, LocationUtils.getCenter(block), 1);

                // Ejection is scheduled onto the main thread because it drops items into the world
                // and changes block data.
                if(block.getType() != Material.JUKEBOX)
                    SchedulerUtils.runSync(() -> ejectDisc(block));
            }
        }, 20, 20);
    }

    @Override
    public void unregister() {
        ListenerModule.super.unregister();

        ListenerModule.unregisterListener(moveListener);
    }

    @EventHandler
    private void onPlayerInteract(PlayerInteractEvent event) {
        if (ItemUtils.isOffHandInteract(event))
            return;
        Block block = event.getClickedBlock();
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || block.getType() != Material.JUKEBOX)
            return;
        Jukebox jukebox = (Jukebox) block.getState();
        // Jukeboxes already playing or holding a vanilla record are left to vanilla behaviour.
        if (jukebox.isPlaying() || jukebox.getRecord().getType() != Material.AIR)
            return;
        RegionCache blockData = ItemRegistry.getInstance().getRegionCache(block);
        // No stored sound key means the jukebox is free for a custom disc; otherwise the click
        // ejects the stored one.
        if (blockData.getBlockStringData(block) == null) {
            if (!CustomItem.isCustomItem(event.getItem()))
                return;

            CustomItem customItem = ItemRegistry.getInstance().getCustomItem(event.getItem());
            if (customItem == null)
                return;

            if (!customItem.behaviours.hasBehaviour("music_disc"))
                return;
            MusicDiscBehaviour discBehaviour = (MusicDiscBehaviour) customItem.behaviours.getBehaviour("music_disc");
            // The artist value is used as the sound key that is both played and stored for the
            // block; without it the disc cannot be inserted.
            if (discBehaviour.artist == null)
                return;
            ItemStack storedItem = event.getItem().clone();
            storedItem.setAmount(1);
            String displayName = PathUtils.colorize(discBehaviour.title);
            MessageFacade.getService().sendComponent(event.getPlayer(), MessageFacade.getService().toVanilla(ComponentConverter.toComponent(
                    ComponentConverter.colorize(Main.langFile.getMessage("now-playing").replace("{value}", displayName)))));
            blockData.setBlockItem(block, storedItem);
            blockData.setBlockStringData(block, discBehaviour.artist);
            SoundPlayer.playSound(block.getLocation(), discBehaviour.artist, SoundCategory.RECORDS, 1, 1);
            ItemUtils.consumeMainHand(event.getPlayer());
            // Adding the block to the set puts it under the repeating particle and type check.
            playingJukeboxes.put(block, -1);
            return;
        }
        dropDisc(block, blockData);
    }

    @EventHandler(ignoreCancelled = true)
    private void onBlockBreak(BlockBreakEvent event) {
        if (EventRegistrar.isCustomBlockBreak(event))
            return;

        if (event.getBlock().getType() != Material.JUKEBOX)
            return;

        ejectDisc(event.getBlock());
    }

    private void ejectDisc(Block block) {
        dropDisc(block, ItemRegistry.getInstance().getRegionCache(block));
    }

    final void dropDisc(Block block, RegionCache blockData) {
        String soundKey = blockData.getBlockStringData(block);
        // A jukebox with no stored sound key holds no custom disc, so nothing is stopped or
        // dropped.
        if (soundKey == null)
            return;
        SoundPlayer.stopSound(block.getLocation(), SoundCategory.RECORDS, soundKey);
        ItemStack storedItem = blockData.getStoredItem(block);
        // When the stored item is missing the block data is kept and only a warning is logged, but
        // the block still leaves the playing set below.
        if (storedItem == null) {
            PluginLogger.warn("Failed to drop custom music disc from jukebox: " + LocationFormatter.formatCoords(block.getLocation()));
        }
        else {
            Location jukeBoxLoc = LocationUtils.getCenter(block);
            // Offsets the drop position from the block center
            jukeBoxLoc.subtract(0.5, 0, 0.5);

            block.getWorld().dropItemNaturally(jukeBoxLoc, storedItem);
            blockData.removeBlockData(block);
        }
        playingJukeboxes.remove(block);
    }
}
