/*
 * Keeps custom blocks that are stored as vanilla block states (mushroom blocks, chorus plants,
 * note blocks and others) consistent by reacting to Bukkit physics, placement, explosion, piston,
 * ignition, redstone, chunk-load and creative pick-block events. Building the listener registers a
 * sub-listener for each enabled block family, then this listener, then, on newer servers, a
 * pick-item packet listener; unregister tears down that same set. Most handlers look a block up in
 * the ItemRegistry region cache and check for a stored custom block id. They then cancel the
 * event, place the model again quietly, or resend vanilla block data to clients. explosionRadii
 * carries each entity's radius from its prime event to its explode event.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.CustomFurniture;
import dev.lone.itemsadder.api.Events.CustomBlockBreakEvent;

import java.util.List;
import java.util.ListIterator;
import java.util.WeakHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.Nullable;

public final class CustomBlockListener implements ListenerModule {
    /**
     * Set by the constructor, so each create() call replaces it; getInstance returns null until
     * the first one.
     */
    private static CustomBlockListener instance;

    /**
     * The six face-adjacent neighbours used by the neighbour scans below; diagonal neighbours are
     * never checked.
     */
    private static final BlockFace[] horizontalAndVerticalFaces = {
        BlockFace.SOUTH,
        BlockFace.WEST,
        BlockFace.NORTH,
        BlockFace.EAST,
        BlockFace.UP,
        BlockFace.DOWN
    };

    /**
     * Each module stays null when its setting is off, and is still passed to
     * ListenerModule.unregisterListener in unregister.
     */
    @Nullable
    private ChorusPlantListener mushroomModule;
    @Nullable
    private MushroomListener physicsModule;
    @Nullable
    private NoteBlockListener placementModule;
    @Nullable
    private TripwireListener pistonModule;
    @Nullable
    private FireListener explosionModule;
    
    /**
     * Written by onExplosionPrime and read, then cleared, by onEntityExplode; weak keys let an
     * entry go once its entity is no longer referenced elsewhere, for example if it never
     * explodes.
     */
    WeakHashMap explosionRadii = new WeakHashMap<>();

    CustomBlockListener() {
        // Published before register() runs, so getInstance already returns this object while
        // registration is in progress.
        instance = this;
        register();
    }

    private void register() {
        // When none of the chorus, mushroom, wire and fire settings is on, nothing is registered
        // at all, including this listener and the packet listener.
        if (!ItemsAdderSettings.chorusBlocksEnabled &&
            !ItemsAdderSettings.mushroomBlocksEnabled &&
            !ItemsAdderSettings.wireBlocksEnabled &&
            !ItemsAdderSettings.fireBlocksEnabled) {
            return;
        }

        // Create and register the listeners
        if (ItemsAdderSettings.chorusBlocksEnabled) {
            // Each module is built and registered with the plugin only when its own setting is on.
            mushroomModule = new ChorusPlantListener();
            mushroomModule.register(Main.getInstance());
        }
        if (ItemsAdderSettings.mushroomBlocksEnabled) {
            physicsModule = new MushroomListener();
            physicsModule.register(Main.getInstance());
        }
        if (ItemsAdderSettings.noteBlocksEnabled) {
            placementModule = new NoteBlockListener();
            placementModule.register(Main.getInstance());
        }
        if (ItemsAdderSettings.wireBlocksEnabled) {
            pistonModule = new TripwireListener();
            pistonModule.register(Main.getInstance());
        }
        if (ItemsAdderSettings.fireBlocksEnabled) {
            explosionModule = new FireListener();
            explosionModule.register(Main.getInstance());
        }

        // Register the core listener itself
        EventRegistrar.register(this, Main.getInstance());

        // Try to register creative pick block packet
        if (Version.isAtLeast(Version.v1_21_4) &&
             ReflectionUtil.findDeclaredField(PacketType.Play.Client.class, "PICK_ITEM_FROM_BLOCK") != null) {
            // The && short-circuits, so the PICK_ITEM_FROM_BLOCK constant is only referenced after
            // the version check passes and reflection finds the field on the client packet class.
            ProtocolLibrary.getProtocolManager().addPacketListener(
                new PickItemPacketListener(this, Main.getInstance(), PacketType.Play.Client.PICK_ITEM_FROM_BLOCK)
            );
        }
    }

    /**
     * Every call constructs and registers a new listener.
     */
    public static CustomBlockListener create() {
        return new CustomBlockListener();
    }

    public static CustomBlockListener getInstance() {
        return instance;
    }

    @Override
    public void unregister() {
        // Unregisters this listener first, then each module in turn.
        ListenerModule.super.unregister();
        // delegate unregistrations to the modules
        ListenerModule.unregisterListener(mushroomModule);
        ListenerModule.unregisterListener(physicsModule);
        ListenerModule.unregisterListener(placementModule);
        ListenerModule.unregisterListener(pistonModule);
        ListenerModule.unregisterListener(explosionModule);
    }

    /**
     * CHORUS_PLANT counts here too; these types, plus air, are the only ones the onlyRemovable and
     * breakIfCustom checks let through.
     */
    public static boolean isMushroomMaterial(Material m) {
        return switch (m) {
            case BROWN_MUSHROOM_BLOCK, RED_MUSHROOM_BLOCK, MUSHROOM_STEM, CHORUS_PLANT -> true;
            default -> false;
        };
    }
    
    /**
     * Breaks a block if it's a custom block
     * @param block The block to break
     */
    public boolean breakBlock(Block block, boolean skipCustom, boolean onlyRemovable, boolean restoreVanilla) {
        // Delegates with failOnCustom false, so a block without a stored custom id still falls
        // through to the vanilla refresh path.
        return breakBlockChecked(block, skipCustom, onlyRemovable, restoreVanilla, false);
    }

    /**
     * Breaks a block if it's a custom block
     * @param block The block to break
     * @param failOnCustom Return false right away if the block is not a custom block
     */
    public boolean breakBlockChecked(Block block, boolean skipCustom, boolean onlyRemovable, boolean restoreVanilla, boolean failOnCustom) {
        Material type = block.getType();
        // Example: a STONE block with onlyRemovable set returns false untouched. NOTE_BLOCK also
        // fails this test, so the note block branches below only run when onlyRemovable is false.
        if (onlyRemovable && !isMushroomMaterial(type) && type != Material.AIR && type != Material.CAVE_AIR) return false;
        if (!skipCustom) {
            RegionCache data = ItemRegistry.getInstance().getRegionCache(block);
            // A missing region cache ends the call here, before the vanilla refresh runs.
            if (data == null) return false;
            
            if (data.isCustomBlock(block)) {
                // With restoreVanilla, the stored id is resolved and its model placed again
                // quietly; otherwise the block's current data is written back through the block
                // changer. This branch is the only one that returns true.
                if (restoreVanilla) {
                    String itemId = data.getCustomBlockId(block);
                    PlacedCustomBlock customBlock = ItemRegistry.getInstance().getBlockItemById(itemId);
                    if (customBlock != null) {
                        customBlock.placedModel.placeQuietly(block);
                    }
                } else {
                    BlockManager.getBlockChanger().setBlockData(block, block.getBlockData());
                }
                return true;
            } else if (failOnCustom) {
                return false;
            }
        }

        // Reached when skipCustom is set or the block has no stored id. Note blocks keep their
        // other state and only have the instrument forced to PIANO.
        if (restoreVanilla) {
            if (type != Material.NOTE_BLOCK) {
                BlockManager.getInstance().resetBlock(block);
            } else {
                NoteBlock nb = (NoteBlock) block.getBlockData();
                nb.setInstrument(Instrument.PIANO);
                BlockManager.getInstance().setBlockData(block, nb);
            }
        }
        
        // Clients receive the preset data for the block's material at its location; note blocks
        // are not resent here, and the result is false either way.
        if (type != Material.NOTE_BLOCK) {
            BlockHelper2.sendBlockData(MaterialMapper.getPresetData(type), block.getLocation());
        }

        return false;
    }
    
    /**
     * Unlike breakBlockChecked, this ignores the region cache and sends preset data for every
     * type, note blocks included.
     */
    public static void refreshVanillaBlock(Block block) {
        Material type = block.getType();
        if (type != Material.NOTE_BLOCK) {
            BlockManager.getInstance().resetBlock(block);
        } else {
            NoteBlock nb = (NoteBlock) block.getBlockData();
            nb.setInstrument(Instrument.PIANO);
            BlockManager.getInstance().setBlockData(block, nb);
        }
        BlockHelper2.sendBlockData(MaterialMapper.getPresetData(type), block.getLocation());
    }

    public void sendBlockChanges(Location location) {
        WorldBridge bridge = BridgeAccess.getInstance().bridge;
        // Returns early when the bridge reports no locations. Otherwise the current data of every
        // location is queued into one BlockPacketSender, which then sends to the viewers of the
        // given location.
        List<Location> blocks = bridge.listNearbyEntities(location);
        if (blocks.isEmpty()) return;
        List<Player> viewers = LocationUtils.getViewers(location);
        BlockPacketSender sender = new BlockPacketSender(viewers);
        for (Location loc : blocks) {
            WrappedBlockData blockData = WrappedBlockData.createData(loc.getBlock().getBlockData());
            sender.addBlock(loc.toVector(), blockData);
        }
        sender.send();
    }

    public void refreshArea(Location location, boolean skipRegistry) {
        // Walks a 10×10×10 cube from coordinate−5 inclusive to coordinate+5 exclusive, so 1000
        // breakBlock calls; x = 100.0 covers 95 to 104. onlyRemovable is true, so only mushroom,
        // chorus and air blocks are touched, and skipRegistry becomes breakBlock's restoreVanilla
        // flag.
        for (double x = location.getX() - 5; x < location.getX() + 5; x++) {
            for (double y = location.getY() - 5; y < location.getY() + 5; y++) {
                for (double z = location.getZ() - 5; z < location.getZ() + 5; z++) {
                    breakBlock(location.getWorld().getBlockAt((int)x, (int)y, (int)z), false, true, skipRegistry);
                }
            }
        }
    }

    public void refreshAround(Location location) {
        // With restoreVanilla false, stored custom blocks get their current data written back, and
        // other blocks in the cube get preset data resent.
        refreshArea(location, false);
    }

    boolean removeNeighbors(Block block) {
        return breakNeighbors(block, false);
    }

    // Returns if any block was broken
    boolean breakNeighbors(Block block, boolean skipRegistry) {
        boolean broken = false;
        for (BlockFace face : horizontalAndVerticalFaces) {
            if (breakBlockChecked(block.getRelative(face), false, true, true, skipRegistry)) {
                broken = true;
            }
        }
        return broken;
    }

    /**
     * Type check only, with no region cache lookup; used as a cheap pre-filter by the placement
     * and redstone handlers.
     */
    boolean hasNeighborOfType(Block block) {
        for (BlockFace face : horizontalAndVerticalFaces) {
            if (PlacedCustomBlock.isModelBlock(block.getRelative(face).getType())) return true;
        }
        return false;
    }

    boolean hasCustomNeighbor(Block block) {
        for (BlockFace face : horizontalAndVerticalFaces) {
            Block relative = block.getRelative(face);
            // Cheap type check first; the region cache then confirms a stored custom id.
            if (PlacedCustomBlock.isCustomBlock(relative)) {
                RegionCache data = ItemRegistry.getInstance().getRegionCache(relative);
                if (data.isCustomBlock(relative)) return true;
            }
        }
        return false;
    }

    /**
     * True when the block, the source block or the changed type is water or lava, unless one of
     * them equals material; a null material skips that exemption.
     */
    private static boolean shouldCancelPhysics(BlockPhysicsEvent event, Material material) {
        Material type = event.getBlock().getType();
        Material sourceType = event.getSourceBlock().getType();
        Material changedType = event.getChangedType();
        return isFluidContact(changedType, type, sourceType, material);
    }

    private static boolean isFluidContact(Material changedType, Material type, Material sourceType, Material material) {
        // The exemption is checked first. With material WATER and source WATER the result is
        // false, while with material null and source LAVA it is true.
        if (material != null && (changedType == material || type == material || sourceType == material)) {
            return false;
        }
        if (changedType == Material.WATER || type == Material.WATER || sourceType == Material.WATER) {
            return true;
        }
        if (changedType == Material.LAVA || type == Material.LAVA || sourceType == Material.LAVA) {
            return true;
        }
        return false;
    }

    private void handleChorusPhysics(BlockPhysicsEvent event) {
        if (!ItemsAdderSettings.chorusBlocksEnabled) return;

        Block block = event.getBlock();

        // Shifting by 4 turns block coordinates into chunk coordinates (x = 37 gives chunk 2);
        // every physics update in a chunk column reported by WorldTreePopulator is cancelled.
        if (WorldTreePopulator.hasSpawnedAt(block.getX() >> 4, block.getZ() >> 4)) {
            event.setCancelled(true);
            return;
        }

        Material type = block.getType();
        Material sourceType = event.getSourceBlock().getType();
        // If any of the three types is a chorus plant, the update is cancelled and the source
        // block's neighbours are broken with restore.
        if (event.getChangedType() == Material.CHORUS_PLANT ||
            type == Material.CHORUS_PLANT ||
            sourceType == Material.CHORUS_PLANT) {
            event.setCancelled(true);
            removeNeighbors(event.getSourceBlock());
            RegionCache data = ItemRegistry.getInstance().getRegionCache(block);
            if (data.hasBlock(block)) {
                String itemId = data.getCustomBlockId(block);
                PlacedCustomBlock item = ItemRegistry.getInstance().getBlockItemById(itemId);
                // When a stored block is hit from a water source: the block leaves the cache, the
                // water is cleared without physics, the item drops if its id resolves, and the
                // block itself becomes air two ticks later.
                if (event.getSourceBlock().getType() == Material.WATER) {
                    data.removeBlock(block, true);
                    event.getSourceBlock().setType(Material.AIR, false);
                    if (item != null) {
                        LocationFormatter.dropStack(block.getLocation(), item.getItemStack());
                    }
                    SchedulerUtils.runSyncLater(() -> {
                        block.setType(Material.AIR, false);
                    }, 2L);
                }
            }
        } else {
            // Any other update is cancelled only when the source block is a stored custom block
            // that breakIfCustom has just placed again.
            if (breakIfCustom(event.getSourceBlock(), sourceType)) {
                event.setCancelled(true);
            }
        }  
    }

    public static boolean breakIfCustom(Block block, Material sourceType) {
        // Only mushroom, chorus and air source types are considered; for any other type, or a
        // missing region cache, the result is false.
        if (isMushroomMaterial(sourceType) || sourceType == Material.AIR || sourceType == Material.CAVE_AIR) {
            RegionCache data = ItemRegistry.getInstance().getRegionCache(block);
            if (data == null) return false;

            if (data.isCustomBlock(block)) {
                String itemId = data.getCustomBlockId(block);
                PlacedCustomBlock item = ItemRegistry.getInstance().getBlockItemById(itemId);
                if (item != null) {
                    item.placedModel.placeQuietly(block);
                }
                // Returns true for a stored id even when it resolves to no item, in which case
                // nothing is placed.
                return true;
            }
        }
        return false;
    }

    private boolean handleLiquidPhysics(BlockPhysicsEvent event) {
        // Applies only when mushroom blocks are on and the changed type is a mushroom block
        // according to MushroomListener.
        if (!ItemsAdderSettings.mushroomBlocksEnabled) return false;
        if (event.getChangedType() == null || event.getSourceBlock() == null ||
            !MushroomListener.isMushroomBlock(event.getChangedType())) return false;
        // Updates touching water or lava return false here, so onBlockPhysics still passes them to
        // handleChorusPhysics.
        if (shouldCancelPhysics(event, null)) return false;
        event.setCancelled(true);
        // onlyRemovable false and restoreVanilla true: a stored block gets its model placed again,
        // and any other block is reset and resent.
        breakBlock(event.getBlock(), false, false, true);
        return true;
    }

    /**
     * Converts vanilla blocks to custom blocks
     * @param event The chunk load event
     * @param regionCache The region cache data
     */
    public static void convertChunkBlocks(ChunkLoadEvent event, RegionCache regionCache) {
        Chunk chunk = event.getChunk();
        // Conversion takes precedence; glitch fixing runs only when conversion is off, so at most
        // one of them runs per load.
        if (ItemsAdderSettings.convertVanillaBlocksEnabled) {
            if (ItemsAdderSettings.convertVanillaOnlyNewChunks && !event.isNewChunk()) return;
            
            WorldBridge bridge = BridgeAccess.getInstance().bridge;
            List<Location> candidateBlocks = bridge.listChunkEntities(chunk);
            if (candidateBlocks.isEmpty()) return;
            int convertedCount = 0;
            // Check if the blocks are stored and exchange them, if not
            for (Location candidate : candidateBlocks) {
                // Only locations not yet stored in the cache are examined; their block data is
                // matched against the registry, and a match is recorded under its namespaced id.
                if (!regionCache.isCustomBlockStored(candidate)) {
                    Block block = candidate.getBlock();
                    PlacedCustomBlock customBlock = ItemRegistry.getBlockItemByData(block.getBlockData());
                    if (customBlock != null) {
                        regionCache.setBlockType(block, customBlock.getNamespacedID());
                        if (ItemsAdderSettings.logConvertVanillaBlocks) {
                            PluginLogger.log("Converted vanilla block " + block.getBlockData().getAsString(true) + " to " + customBlock.blockId + " | " + LocationFormatter.formatCoords(block.getLocation()));
                            // The counter only advances while logging is on, which is also the
                            // only case in which it is read.
                            convertedCount++;
                        }
                    } else {
                        if (ItemsAdderSettings.logConvertVanillaBlocks) {
                            PluginLogger.log("No custom block found for vanilla block " + LocationFormatter.formatCoords(block.getLocation()));
                        }
                    }
                }
            }
            if (ItemsAdderSettings.logConvertVanillaBlocks && convertedCount > 0) {
                PluginLogger.log(ChatColor.GREEN + "Converted vanilla blocks: " + convertedCount);
            }
        } else if (ItemsAdderSettings.fixGlitchedBlocksEnabled) {
            if (ItemsAdderSettings.fixGlitchedOnlyNewChunks && !event.isNewChunk()) return;
            // Chunks already marked in the header are skipped without asking the bridge.
            if (regionCache.header.isFixed(chunk)) return;  // already fixed!
            WorldBridge bridge = BridgeAccess.getInstance().bridge;
            List<Location> candidateBlocks = bridge.listChunkEntities(chunk);
            if (candidateBlocks.isEmpty()) return;
            // Make sure only once per chunk, then remember
            boolean found = false;
            // Fix the blocks that are not stored
            for (Location candidate : candidateBlocks) {
                if (!regionCache.isCustomBlockStored(candidate)) {
                    found = true;
                    Block block = candidate.getBlock();
                    // The block is reset and preset data resent, with no registry match attempted.
                    refreshVanillaBlock(block);
                    if (ItemsAdderSettings.logFixBuggedBlocks) {
                        PluginLogger.log("Fixed glitched block at " + LocationFormatter.formatCoords(block.getLocation()));
                    }
                }
            }
            // The chunk is only marked once at least one unstored location was refreshed, so a
            // chunk with nothing to fix is scanned again on its next load.
            if (found) {
                regionCache.header.markFixed(chunk);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onBlockIgnite(BlockIgniteEvent event) {
        // Flint-and-steel ignitions always pass. Other causes are cancelled when the block below
        // passes both the type check and the registry check.
        if (event.getCause() == BlockIgniteEvent.IgniteCause.FLINT_AND_STEEL) return;
        Block b = event.getBlock().getRelative(BlockFace.DOWN);
        if (PlacedCustomBlock.isCustomBlock(b)) {
            if (ItemRegistry.isCustomBlock(b)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onBlockPhysics(BlockPhysicsEvent event) {
        // The chorus handler runs only when the liquid handler did not cancel and refresh the
        // block.
        if (handleLiquidPhysics(event)) return;
        handleChorusPhysics(event);
    }

    @EventHandler
    private void onCustomBlockBreak(CustomBlockBreakEvent event) {
        // Cancellation is checked by hand because this handler does not set ignoreCancelled.
        if (event.isCancelled()) return;
        refreshAround(event.getBlock().getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onBlockPlace(BlockPlaceEvent event) {
        // Returns early when EventRegistrar.isCustomBlockPlace or PlayerFilter.isPlacing report
        // true, or the placed type is not a model block.
        if (EventRegistrar.isCustomBlockPlace(event)) return;
        if (PlayerFilter.isPlacing(event.getPlayer())) return;
        if (!PlacedCustomBlock.isModelBlock(event.getBlockPlaced().getType())) return;
        Material type = event.getBlockPlaced().getType();
        // Requires mushroom blocks enabled and a mushroom type, and excludes note blocks or chorus
        // plants while their own settings are on; the vanilla placement is then cancelled.
        if (ItemsAdderSettings.mushroomBlocksEnabled && PlacedCustomBlock.isMushroomBlock(type)
                && (!ItemsAdderSettings.noteBlocksEnabled || !PlacedCustomBlock.isNoteBlock(type))
                && (!ItemsAdderSettings.chorusBlocksEnabled || !PlacedCustomBlock.isChorusPlant(type))) {
            event.setCancelled(true);
            Block blockPlaced = event.getBlockPlaced();

            // Special handling for chorus plants
            if (event.getBlockPlaced().getType() == Material.CHORUS_PLANT) {
                // If any nearby block is a stored custom block, the area around it is refreshed
                // and the scheduled store below never runs.
                for (Block b : BlockUtil.getNearbyBlocks(event.getBlock(), false, true)) {
                    RegionCache data = ItemRegistry.getInstance().getRegionCache(b);
                    if (!data.isCustomBlock(b)) continue;
                    event.setCancelled(true);
                    refreshAround(b.getLocation());
                    return;
                }
            }

            // Deferred through runSyncLater instead of running inline: the type is stored, preset
            // data set without physics, and outside creative the placing item is consumed.
            SchedulerUtils.runSyncLater(() -> {
                BlockManager.getInstance().store(blockPlaced, type);
                event.getBlock().setBlockData(MaterialMapper.getPresetData(type), false);
                if (event.getPlayer().getGameMode() != GameMode.CREATIVE) {
                    ItemUtils.consumeForPlace(event);
                }
            }, 0);

            // A refresh follows only if some face neighbour has a model-block type, and never for
            // note blocks.
            if (!hasNeighborOfType(blockPlaced)) return;
            Location location = blockPlaced.getLocation();
            if (event.getBlockPlaced().getType() != Material.NOTE_BLOCK) {
                refreshAround(location);
            }
        }
    }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onExplosionPrime(ExplosionPrimeEvent event) {
        explosionRadii.put(event.getEntity(), event.getRadius());
    }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onEntityExplode(EntityExplodeEvent event) {
        // An iterator lets blocks be removed from the event's list during the walk. Blocks with no
        // stored id, an unresolved id or the FIRE render type stay in the list for vanilla
        // handling.
        for (ListIterator<Block> it = event.blockList().listIterator(); it.hasNext(); ) {
            Block b = it.next();
            RegionCache data = ItemRegistry.getInstance().getRegionCache(b);
            if (!data.isCustomBlock(b)) continue;
            String itemId = data.getCustomBlockId(b);
            CustomBlock2 custom = (PlacedCustomBlock) ItemRegistry.getInstance().pendingItems.get(itemId);
            if (custom == null) continue;
            if (custom.renderType == RealBlockType.FIRE) continue;
            PlacedCustomBlock placed = (PlacedCustomBlock) custom;
            // Blocks with no_explosion are taken out of the blast list and only run their destroy hook; no
            // drops.
            if (placed.noExplosion) {
                it.remove();
                placed.onDestroyed(b);
                continue;
            }
            if (placed.getBlastResistance() > 0) {
                // The radius stays stored for every block of this blast and is released after the
                // blast list has been walked. Example: radius 4, random 1.0 gives damage 4. Height
                // 1 gives resistance (1+0.3)*0.3 = 0.39, so the block is removed and drops.
                final float baseRadius = (float) explosionRadii.getOrDefault(event.getEntity(), 1f);
                // Random factor lies in [0.7, 1.3). Example: radius 1 with random 0.7 gives damage
                // 0.7 against blast resistance 3, resistance (3+0.3)*0.3 = 0.99, so the block
                // survives and only its destroy hook runs.
                final float random = 0.7f + (PathUtils.random.nextFloat() * 0.6f);
                final float damage = baseRadius * random;
                final float resistance = (placed.getBlastResistance() + 0.3f) * 0.3f;
                if (damage - resistance <= 0) {
                    it.remove();
                    placed.onDestroyed(b);
                    continue;
                }
            }
            // remove & drop
            it.remove();
            data.removeBlock(b, true, true);
            List<BlockBreakHook> drops = ItemRegistry.getInstance().lootManager.getCustomBlockLoot(b, placed);    
            if (drops != null && !drops.isEmpty()) {
                drops.forEach(e -> {
                    e.dropAt(b.getLocation());
                });
            } else if (placed.isSolid()) {
                LocationFormatter.dropStack(b.getLocation(), placed.getItemStack());
            }
        }
        explosionRadii.remove(event.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onPistonExtend(BlockPistonExtendEvent event) {
        // A cheap type check first, then the cache. The first stored custom block cancels the
        // push, and the piston itself drops as an item of its own type and is replaced by air.
        for (Block b : event.getBlocks()) {
            if (!PlacedCustomBlock.isCustomBlock(b)) continue;
            RegionCache data = ItemRegistry.getInstance().getRegionCache(b);
            if (data.isCustomBlock(b)) {
                event.setCancelled(true);
                LocationFormatter.dropStack(event.getBlock().getLocation(), new ItemStack(event.getBlock().getType()));
                event.getBlock().setType(Material.AIR);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onPistonRetract(BlockPistonRetractEvent event) {
        // Same handling as onPistonExtend, applied to the blocks a retracting piston would pull.
        for (Block b : event.getBlocks()) {
            if (!PlacedCustomBlock.isCustomBlock(b)) continue;
            RegionCache data = ItemRegistry.getInstance().getRegionCache(b);
            if (data.isCustomBlock(b)) {
                event.setCancelled(true);
                LocationFormatter.dropStack(event.getBlock().getLocation(), new ItemStack(event.getBlock().getType()));
                event.getBlock().setType(Material.AIR);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onRedstonePlace(BlockPlaceEvent event) {
        if (EventRegistrar.isCustomBlockPlace(event)) return;
        // Matches any material whose name contains REDSTONE, such as REDSTONE_WIRE or
        // REDSTONE_TORCH; the refresh runs 5 ticks later and only near model-block neighbours.
        if (!event.getBlockPlaced().getType().toString().contains("REDSTONE")) return;
        Block block = event.getBlockPlaced();
        if (!hasNeighborOfType(block)) return;
        SchedulerUtils.runSyncLater(() -> refreshAround(block.getLocation()), 5L);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onRedstoneBreak(BlockBreakEvent event) {
        if (EventRegistrar.isCustomBlockBreak(event)) return;
        if (!event.getBlock().getType().toString().contains("REDSTONE")) return;
        Block block = event.getBlock();
        if (!hasNeighborOfType(block)) return;
        // 20 ticks later; skipRegistry true makes every removable block in the cube go through
        // breakBlock's restoreVanilla path.
        SchedulerUtils.runSyncLater(() -> {
            refreshArea(block.getLocation(), true);
        }, 20L);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    private void onCreativePick(InventoryCreativeEvent event) {
        if (event.getWhoClicked().getGameMode() != GameMode.CREATIVE) return;
        if (!(event.getWhoClicked() instanceof Player)) return;
        ItemStack cursor = event.getCursor();
        // Only creative quickbar drops with a CREATIVE click and PLACE_ALL action are treated as a
        // pick, and recent inventory clicks are ignored.
        if (event.getSlotType() != InventoryType.SlotType.QUICKBAR ||
            event.getClick() != ClickType.CREATIVE ||
            event.getAction() != InventoryAction.PLACE_ALL) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        if (PlayerActionListener.instance.isRecentInventoryClick(player)) return;

        // For model-block cursors the looked-at block must hold a stored id, and if the block has
        // a model its material must match the cursor.
        if (PlacedCustomBlock.isModelBlock(cursor.getType())) {
            Block block = PlayerUtils2.getLookedAtBlock(player);
            RegionCache regionCache = ItemRegistry.getInstance().getRegionCache(block);
            if (!regionCache.isCustomBlock(block)) return;

            String id = regionCache.getCustomBlockId(block);
            
            PlacedCustomBlock customBlock = (PlacedCustomBlock) ItemRegistry.getInstance().pendingItems.get(id);
            if (customBlock == null) return;
            if (customBlock.placedModel != null) {
                if (!customBlock.placedModel.matchesMaterial(cursor.getType())) {
                    return;
                }
            }
            giveCustomItem(event, customBlock);
        } else if (cursor.getType() == Material.BARRIER ||
                   cursor.getType() == Material.ARMOR_STAND ||
                   EntityHelper.isItemFrameMaterial(cursor.getType())) {
            // Barrier, armor stand and item frame cursors point at a spawned furniture entity; its
            // item must resolve to a custom item with a furniture behaviour.
            Entity ent = FurnitureItem.getTargetedEntity(player);
            if (ent == null) return;
            
            CustomFurniture spawned = CustomFurniture.byAlreadySpawned(ent);
            if (spawned == null) return;
            CustomItem customItem = ItemRegistry.getInstance().getCustomItem(spawned.getItemStack());
            if (customItem == null) return;
            FurnitureItem ce = (FurnitureItem) customItem.behaviours.getBehaviour("furniture");
            if (ce == null) return;
            giveCustomItem(event, customItem);
        }
    }

    private void giveCustomItem(InventoryCreativeEvent event, CustomItem customBlock) {
        // The event is cancelled and the cursor cleared, so only the placement below reaches the
        // inventory.
        event.setCancelled(true);
        event.setCursor(ItemUtils.emptyStack());
        PlayerInventory inventory = event.getWhoClicked().getInventory();
        // First iter looks for existing
        for (int slot = 0; slot <= 8; slot++) {
            if (!ItemUtils.isEmptyStack(inventory.getItem(slot))) {
                if (PlacedCustomBlock.isSameItem(inventory.getItem(slot), customBlock)) {
                    inventory.setHeldItemSlot(slot);
                    inventory.setItem(slot, customBlock);
                    return;
                }
            }
        }
        // An empty main hand is filled without changing the held slot; otherwise the first empty
        // hotbar slot is used and selected.
        if (ItemUtils.isEmptyStack(inventory.getItemInMainHand())) {
            inventory.setItemInMainHand(customBlock);
        } else {
            // Second iter looks for empty
            for (int slot = 0; slot <= 8; slot++) {
                if (ItemUtils.isEmptyStack(inventory.getItem(slot))) {
                    inventory.setHeldItemSlot(slot);
                    inventory.setItem(slot, customBlock);
                    return;
                }
            }
            // No free hotbar slot: replace the item in hand
            inventory.setItemInMainHand(customBlock);
        }
    }
}
