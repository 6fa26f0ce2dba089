/*
 * Keeps vanilla note blocks in step with a per-region cache that holds each block's instrument
 * byte, a custom-block id, or an ignore flag, and writes the piano instrument back to the world
 * block. Physics, note-play, interact, break and place events are intercepted. Custom blocks are
 * re-placed rather than changed, while plain ones have their instrument recomputed a tick later
 * and stored in the cache. Right-clicks cycle the note and fire a synthetic NotePlayEvent that
 * re-enters onNotePlay, which cancels the play and rebuilds the instrument from the cached byte.
 * Blocks flagged by clearNoteData are skipped by the physics, note-play and right-click paths.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Note;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.block.data.type.Observer;
import org.bukkit.event.Event.Result;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.NotePlayEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public final class NoteBlockListener implements ManagedListener {

    @Override
    public void register(Plugin plugin) {
        EventRegistrar.register(this, plugin);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onBlockPhysics(BlockPhysicsEvent event) {
        if (event.getBlock().getType() != Material.NOTE_BLOCK) {
            return;
        }

        if (isIgnoredNoteBlock(event.getBlock()))
            return;

        RegionCache cache = ItemRegistry.getInstance().getRegionCache(event.getBlock());
        // For a block the cache marks custom, the physics update is cancelled; plain note blocks
        // pass through untouched.
        if (cache.isCustomBlock(event.getBlock())) {
            event.setCancelled(true);
            PlacedCustomBlock customBlock = ItemRegistry.getInstance().getBlockItemById(cache.getCustomBlockId(event.getBlock()));
            if (customBlock != null) {
                // Re-placing is handed to the sync scheduler, and observers watching the block are
                // pulsed as though it had changed.
                SchedulerUtils.runSync(() -> customBlock.placeSimple(event.getBlock()));
                updateObservers(event.getBlock());
            } else {
                NoteBlock data = (NoteBlock) event.getBlock().getBlockData();

                // Undo the note change caused by the physics update
                byte noteId = data.getNote().getId();
                // Worked numbers: a note at 7 goes back to 6, and 0 wraps to 24, the top of the
                // 0–24 range that cycleNote wraps the other way.
                if (noteId == 0) noteId = 24;
                else noteId--;
                data.setNote(new Note(noteId));
                // Written without applying physics, so storing the reverted note does not push
                // another update to the neighbours.
                event.getBlock().setBlockData(data, false);
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onNotePlay(NotePlayEvent event) {
        if (isIgnoredNoteBlock(event.getBlock()))
            return;

        // Notes from custom blocks are suppressed outright. Every other play is also cancelled,
        // but its instrument is first rewritten from cached data.
        if (ItemRegistry.isCustomBlock(event.getBlock())) {
            event.setCancelled(true);
            return;
        }

        event.setCancelled(true);

        boolean changedInstrument = false;
        RegionCache cache = ItemRegistry.getInstance().getRegionCache(event.getBlock());
        if (cache.hasBlock(event.getBlock())) {
            // A missing entry reads as 0. The value -1 skips the cached path and falls through to
            // asking the handler to play the block, whose NoteInfo supplies the instrument type
            // instead.
            byte instrumentId = cache.getBlockByteOrDefault(event.getBlock(), (byte) 0);
            if (instrumentId != -1) {
                BlockHelper.getHandler().getNoteInfo(event.getBlock(), instrumentId);
                event.setInstrument(BlockHelper.getInstrument(instrumentId));
                changedInstrument = true;
            }
        }

        if (!changedInstrument) {
            NoteInfo info = BlockHelper.getHandler().playNoteBlock(event.getBlock());
            if (info != null) {
                event.setInstrument(BlockHelper.getInstrument(info.instrument.getType()));
            }
        }

        // Reached on every non-custom path, so the world block returns to piano once the
        // instrument has been resolved.
        setPianoInstrument(event.getBlock());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onPlayerInteract(PlayerInteractEvent event) {
        var block = event.getClickedBlock();
        if (block == null) return;
        if (block.getType() == Material.NOTE_BLOCK) {
            // Interactions that were denied for either the block or the held item are left alone.
            if (event.useInteractedBlock() == Result.DENY || event.useItemInHand() == Result.DENY) {
                return;
            }

            boolean isCustomBlock = ItemRegistry.getInstance().getRegionCache(block.getChunk()).isCustomBlock(block);

            if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                // A left click pulses observers. It plays the note only for a non-custom block
                // whose block above passes isSupportMaterial.
                updateObservers(block);
                if (!isCustomBlock && ItemUtils.isSupportMaterial(block.getRelative(BlockFace.UP).getType())) {
                    BlockHelper.getHandler().playNoteBlock(block);
                }
            } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                if (isIgnoredNoteBlock(block)) return;

                // Sneaking, or any right-click on a custom block, goes to item placement instead
                // of note cycling. The off hand is tried only when the main hand returns false.
                if (event.getPlayer().isSneaking() || isCustomBlock) {
                    if (EventRegistrar.isRecursiveCall()) return;

                    boolean tryBellHand = tryPlaceCustomItem(block, event.getPlayer().getInventory().getItemInMainHand(), event, EquipmentSlot.HAND);
                    if (!tryBellHand) {
                        tryPlaceCustomItem(block, event.getPlayer().getInventory().getItemInOffHand(), event, EquipmentSlot.OFF_HAND);
                    }
                    return;
                }
                handleRightClick(event);
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onBlockBreak(BlockBreakEvent event) {
        if (EventRegistrar.isCustomBlockBreak(event))
            return;

        Block block = event.getBlock();
        if (block.getType() == Material.NOTE_BLOCK) {
            // A custom note block broken in survival is left alone here. In other modes, and for
            // plain note blocks, the cached data for the position is removed.
            if (event.getPlayer().getGameMode() == GameMode.SURVIVAL && ItemRegistry.isCustomBlock(block)) {
                return;
            }
            ItemRegistry.getInstance().getRegionCache(block).removeBlockData(block);
        } else {
            // For any other block, the note block directly above is preferred over the one below;
            // at most one of them is handled.
            @Nullable
            Block noteBlock = block.getRelative(BlockFace.UP);
            if (noteBlock.getType() != Material.NOTE_BLOCK) {
                noteBlock = block.getRelative(BlockFace.DOWN);
            }
            if (noteBlock.getType() != Material.NOTE_BLOCK) return;

            // A custom block with no snapshot at its location is re-placed at once, and block
            // changes are resent around the broken block. Otherwise the instrument is recomputed
            // one tick later, because the break event fires before the block is removed. That
            // recompute runs only if the block is still a note block.
            if (ItemRegistry.isCustomBlock(noteBlock) && !BlockManager.getInstance().hasSnapshot(noteBlock.getLocation())) {
                callCustomBlockUpdate(noteBlock);
                ItemRegistry.getInstance().customBlockListener.sendBlockChanges(event.getBlock().getLocation());
            } else {
                Block finalBlock = noteBlock;
                SchedulerUtils.runSyncLater(() -> {
                    if (finalBlock.getType() == Material.NOTE_BLOCK) {
                        refreshNoteInstrument(finalBlock);
                    }
                }, 1);
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onBlockPlace(BlockPlaceEvent event) {
        if (EventRegistrar.isCustomBlockPlace(event)) return;
        Block placedBlock = event.getBlockPlaced();
        Block aboveBlock = placedBlock.getRelative(BlockFace.UP);
        // Block changes are resent whenever something is placed under a note block, even during
        // PlayerFilter placements, which return just after.
        if (aboveBlock.getType() == Material.NOTE_BLOCK) {
            ItemRegistry.getInstance().customBlockListener.sendBlockChanges(placedBlock.getLocation());
        }
        if (PlayerFilter.isPlacing(event.getPlayer()))
            return;

        // A placed note block that the cache already marks custom is re-placed next tick.
        // Otherwise it must come from a note block item, or match the vanilla default for its
        // spot: the instrument of the block below and note 0. Failing both, it is flagged as
        // ignored, and the early return skips the neighbour updates further down.
        if (placedBlock.getType() == Material.NOTE_BLOCK) {
            if (ItemRegistry.isCustomBlock(placedBlock)) {
                SchedulerUtils.runSyncLater(() -> callCustomBlockUpdate(placedBlock), 1);
                return;
            }

            NoteBlock data = (NoteBlock) placedBlock.getBlockData();

            if (!isValidNoteBlockPlacement(placedBlock, event.getItemInHand(), data)) {
                clearNoteData(placedBlock);
                return;
            }

            SchedulerUtils.runSyncLater(() -> refreshNoteInstrument(placedBlock), 1);
        }

        // Plain or custom note blocks directly above and below the placed block get the same
        // one-tick-delayed refresh, since a neighbour of theirs has just changed.
        if (aboveBlock.getType() == Material.NOTE_BLOCK) {
            if (ItemRegistry.isCustomBlock(aboveBlock)) {
                SchedulerUtils.runSyncLater(() -> callCustomBlockUpdate(aboveBlock), 1);

            } else {
                SchedulerUtils.runSyncLater(() -> refreshNoteInstrument(aboveBlock), 1);
            }
        }

        Block blockBelow = placedBlock.getRelative(BlockFace.DOWN);
        if (blockBelow.getType() == Material.NOTE_BLOCK) {
            if (ItemRegistry.isCustomBlock(blockBelow)) {
                SchedulerUtils.runSyncLater(() -> callCustomBlockUpdate(blockBelow), 1);
            } else {
                SchedulerUtils.runSyncLater(() -> refreshNoteInstrument(blockBelow), 1);
            }
        }
    }

    /**
     * Returns true once the click is consumed. For block items that is always the case, even when
     * the target is unsupported or placement fails; for other items it is the result of
     * useItemOnBlock. Returns false for an empty hand, a protected or non-buildable target, or an
     * item carrying the Slimefun key while Slimefun is present, which lets the caller try the
     * other hand.
     */
    private boolean tryPlaceCustomItem(Block clickedBlock, ItemStack handItem, PlayerInteractEvent interactEvent, EquipmentSlot equipmentSlot) {
        if (handItem == null || handItem.getType() == Material.AIR) return false;
        Block target = clickedBlock.getRelative(interactEvent.getBlockFace());
        if (LocationUtils.isProtected(interactEvent.getPlayer(), target) || !LocationUtils.canBuild(target, interactEvent.getPlayer()))
            return false;

        boolean foundSlimefun = Main.slimefunPresent && handItem.hasItemMeta() && handItem.getItemMeta().getPersistentDataContainer().has(new NamespacedKey("slimefun", "slimefun_item"));
        if (foundSlimefun) return false;

        if (ItemRegistry.getInstance().isBlockItem(handItem)) {
            interactEvent.setCancelled(true);
            if (BlockHelper.isTopSupported(target)) {
                PlaceResult placeResult = ItemRegistry.getInstance().playerFilter.tryPlace(interactEvent.getPlayer(), handItem, target, clickedBlock, interactEvent.getBlockFace(), false);
                if (placeResult == PlaceResult.PLACED) {
                    // One item is used per successful placement outside creative. The swing
                    // animation is played by hand only for sneaking clicks on a note block.
                    if (interactEvent.getPlayer().getGameMode() != GameMode.CREATIVE)
                        handItem.setAmount(handItem.getAmount() - 1);
                    if (interactEvent.getPlayer().isSneaking() && clickedBlock.getType() == Material.NOTE_BLOCK) {
                        PlayerUtils2.swingHandAnimation(interactEvent.getPlayer(), equipmentSlot);
                    }
                    LocationUtils.onPlaced(target, interactEvent.getPlayer(), clickedBlock, handItem);
                }
            }
            return true;
        } else {
            return PlayerUtils2.getImpl().useItemOnBlock(interactEvent.getPlayer(), equipmentSlot, interactEvent.getClickedBlock(), PathUtils.getInteractLocation(interactEvent), interactEvent.getBlockFace());
        }
    }

    public void handleRightClick(PlayerInteractEvent event) {
        // Off-hand events are dropped, so one click cycles the note once rather than once per
        // hand.
        if (event.getHand() == EquipmentSlot.OFF_HAND) return;
        Block block = event.getClickedBlock();
        if (block.getType() == Material.NOTE_BLOCK) {
            cycleNote(block, event.getAction(), true);
            updateObservers(block);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void cancelPlaceOnCustomBlock(BlockPlaceEvent event) {
        if (EventRegistrar.isCustomBlockPlace(event))
            return;
        if (PlayerFilter.isPlacing(event.getPlayer()))
            return;

        Block block = event.getBlock();
        if (block.getType() == Material.NOTE_BLOCK) {
            RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);
            if (cache.isCustomBlock(block)) {
                event.setCancelled(true);
            }
        }
    }

    private void updateObservers(final Block block) {
        for (BlockFace face : BlockUtil.FACES) {
            final Block relative = block.getRelative(face);
            // An observer qualifies only when its facing points back at the note block, i.e. it is
            // the opposite of the direction from the note block to the observer. It is then
            // powered and given a scheduled tick through the block backend.
            if (relative.getType() == Material.OBSERVER && ((Observer) relative.getBlockData()).getFacing().getOppositeFace().equals(face)) {
                BlockHelper2.getBlockBackend().setObserverPowered(relative, true);
                BlockHelper2.getBlockBackend().scheduleBlockTick(relative);
            }
        }
    }

    /**
     * Right clicks advance the note and other actions keep it; anything above 24 wraps, so 24
     * becomes 0. The instrument is forced to piano and written with notification. The block's real
     * instrument is cached only when the cache has no entry yet. With simulate set, the fired
     * NotePlayEvent lets onNotePlay resolve the cached instrument.
     */
    private void cycleNote(final Block block, final Action action, final boolean simulate) {
        NoteBlock data = (NoteBlock) block.getBlockData();
        int noteId = data.getNote().getId();
        if (action == Action.RIGHT_CLICK_BLOCK) {
            ++noteId;
        }
        if (noteId > 24) {
            noteId = 0;
        }
        data.setInstrument(Instrument.PIANO);
        data.setNote(new Note(noteId));
        BlockManager.getBlockChanger().setBlockDataNotify(block, data, true);

        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);
        if (!cache.hasBlock(block)) {
            Instrument instrument = BlockHelper.getHandler().getInstrument(block);
            if (instrument != null) {
                cache.setNoteId(block, instrument.getType());
            }
        }

        if (simulate) {
            NotePlayEvent notePlayEvent = new NotePlayEvent(block, data.getInstrument(), data.getNote());
            EventRegistrar.callEvent(notePlayEvent);
        }
    }

    /**
     * Asks the handler which instrument the block would have, stores its type byte in the cache,
     * then resets the world block to piano.
     */
    private void refreshNoteInstrument(final Block block) {
        setNoteId(block, BlockHelper.getHandler().getInstrument(block).getType());
    }

    private void setNoteId(final Block block, final byte instrument) {
        ItemRegistry.getInstance().getRegionCache(block).setNoteId(block, instrument);
        setPianoInstrument(block);
    }

    /**
     * Written without physics, so resetting the instrument triggers no neighbour updates.
     */
    private void setPianoInstrument(final Block block) {
        NoteBlock data = (NoteBlock) block.getBlockData();
        data.setInstrument(Instrument.PIANO);
        block.setBlockData(data, false);
    }

    /**
     * Re-places the block from its cached custom id; does nothing when no registered custom block
     * matches that id.
     */
    private void callCustomBlockUpdate(Block block) {
        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);
        PlacedCustomBlock customBlock = ItemRegistry.getInstance().getBlockItemById(cache.getCustomBlockId(block));
        if (customBlock == null) return;
        customBlock.placeSimple(block);
    }

    private static boolean isValidNoteBlockPlacement(Block placed, ItemStack holding, NoteBlock noteBlockData) {
        return holding.getType() == Material.NOTE_BLOCK ||
                (noteBlockData.getInstrument() == InstrumentUtils.getInstrumentOf(placed.getRelative(BlockFace.DOWN)) && noteBlockData.getNote().getId() == 0);
    }

    /**
     * The cache's per-block flag marks note blocks that this listener leaves alone; clearNoteData
     * is what sets it.
     */
    private static boolean isIgnoredNoteBlock(Block block) {
        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);
        return cache.isBlockFlagSet(block);
    }

    private static void clearNoteData(Block block) {
        RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);
        cache.setBlockFlag(block, true);
    }
}
