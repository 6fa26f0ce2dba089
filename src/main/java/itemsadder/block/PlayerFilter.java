/*
 * Places custom blocks for players, breaks them and handles interaction with them. Right-click
 * handlers registered with the item event listener go through tryPlaceFromInteract or
 * handleAirInteract, then placeAndConsume and doPlace, which fires CustomBlockPlaceEvent before
 * calling placeAtFace. A vanilla BlockPlaceEvent reaches the same path through tryPlace. doPlace
 * marks each success with recordInteraction and refuses players still marked recent, so a second
 * attempt within that window returns NOT_PLACED. The static placingPlayers set records whether a
 * player's latest vanilla place became a custom placement. Breaking goes through onBlockBreak for
 * vanilla break events, breakCustomBlock for VehicleActionEvent, and removeCustomBlock for removal
 * without a player.
 */
package itemsadder.block;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.ProtectionPlugins;
import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;
import dev.lone.itemsadder.api.Events.CustomBlockBreakEvent;
import dev.lone.itemsadder.api.Events.CustomBlockInteractEvent;
import dev.lone.itemsadder.api.Events.CustomBlockPlaceEvent;


import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class PlayerFilter extends PlacementListener {
    /**
     * Set only when customBlocksSoundsPatch is on and null otherwise, which is why unregister
     * checks it.
     */
    BlockSoundListener blockSounds;
    /**
     * Static, so every instance shares it; unregister clears it.
     */
    private static final WeakArrayList<Player> placingPlayers = WeakArrayList.newWeakSet(Player.class);

    public PlayerFilter() {
        super(50);
        if (ItemsAdderSettings.customBlocksSoundsPatch) {
            this.blockSounds = new BlockSoundListener();
        }

        EventRegistrar.registerIfAbsent(this, Main.getInstance());
        MiningManager.getInstance().register();
        // Both handlers receive every PlayerInteractEvent; each filters by action itself, one
        // acting only on RIGHT_CLICK_BLOCK and the other only on RIGHT_CLICK_AIR.
        ItemRegistry.getInstance().itemEventListener.registerHandler(new EventHandlerEntry(PlayerInteractEvent.class, (event, customItem, stack) -> this.handleBlockInteract((PlayerInteractEvent)event, customItem, stack)));
        ItemRegistry.getInstance().itemEventListener.registerHandler(new EventHandlerEntry(PlayerInteractEvent.class, (event, customItem, stack) -> this.handleAirInteract((PlayerInteractEvent)event, customItem, stack)));
    }

    public static boolean isPlacing(Player player) {
        return placingPlayers.contains(player);
    }

    /**
     * onBlockPlace calls this for every non-custom place it handles, so membership follows the
     * player's latest place: PLACED adds them and any other result removes them.
     */
    public static void setPlacing(Player player, boolean value) {
        if (value) {
            placingPlayers.add(player);
        } else {
            placingPlayers.remove(player);
        }

    }

    @Override
    public void unregister() {
        // The superclass unregisters first, then MiningManager and the optional sound listener,
        // and the shared set is cleared last.
        super.unregister();
        MiningManager.getInstance().unregister();
        if (this.blockSounds != null) {
            this.blockSounds.unregister();
        }

        placingPlayers.clear();
    }

    private void handleBlockInteract(PlayerInteractEvent event, CustomItem customItem, ItemStack stack) {
        this.tryPlaceFromInteract(event, customItem, stack, true, true);
    }

    /**
     * Returns true only when a custom block was placed. The method returns false for any click
     * that is not a right-click on a block, for adventure and spectator players, for items that
     * are not CustomBlock2, for players flagged by isRecentPlace, and for items whose Material is
     * itself a block, which reach tryPlace through onBlockPlace instead. When allowNoteBlock is
     * true, clicking a note block also returns false.
     */
    public boolean tryPlaceFromInteract(PlayerInteractEvent event, CustomItem customItem, ItemStack stack, boolean consume, boolean allowNoteBlock) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return false;
        if (event.getPlayer().getGameMode() == GameMode.ADVENTURE || event.getPlayer().getGameMode() == GameMode.SPECTATOR) return false;
        if (customItem instanceof CustomBlock2) {
            if (PlayerActionListener.instance.isRecentPlace(event.getPlayer())) return false;
            if (stack.getType().isBlock()) return false;

            Block clicked = event.getClickedBlock();
            if (!allowNoteBlock || clicked.getType() != Material.NOTE_BLOCK) {
                // The clicked block itself is tried first, and if that fails, the neighbour across
                // the clicked face: clicking the top face of a block at y 64 tries y 64 and then y
                // 65.
                boolean result = this.placeOnClickedBlock(event, clicked, customItem, clicked, stack, consume);
                if (!result) {
                    Block toPlaceAt = clicked.getRelative(event.getBlockFace());
                    result = this.placeOnClickedBlock(event, toPlaceAt, customItem, clicked, stack, consume);
                }

                return result;
            }
        }

        return false;
    }

    private boolean placeOnClickedBlock(PlayerInteractEvent event, Block toPlaceAt, CustomItem customItem, Block clicked, ItemStack stack, boolean consume) {
        CustomBlock2 customBlock = (CustomBlock2)customItem;
        Player player = event.getPlayer();
        // A target needs top support, the place permission for the block's suffix and build
        // rights; failing any of these denies item use in the else branch. A protected target, or
        // an off-hand click while the main hand holds a block item, also denies use, leaving
        // placement to the main hand.
        if (BlockHelper.isTopSupported(toPlaceAt) && PermissionChecks.canPlaceBlock(player, customBlock.getPlacePermissionSuffix()) && LocationUtils.canBuild(toPlaceAt, player)) {
            if (LocationUtils.isProtected(player, toPlaceAt)) {
                event.setUseItemInHand(Event.Result.DENY);
                return false;
            }

            if (event.getHand() == EquipmentSlot.OFF_HAND && ItemRegistry.getInstance().isBlockItem(player.getItemInHand())) {
                event.setUseItemInHand(Event.Result.DENY);
                return false;
            }

            PlaceResult result = this.placeAndConsume(player, stack, customBlock, toPlaceAt, clicked, event.getBlockFace(), false, false);
            if (result == PlaceResult.PLACED) {
                // Creative players keep the item, and when consume is false the count is left
                // unchanged.
                if (consume && player.getGameMode() != GameMode.CREATIVE) {
                    event.getItem().setAmount(event.getItem().getAmount() - 1);
                }

                PlayerUtils2.swingHandAnimation(player, event.getHand());
                Block b_top;
                // At most one tall-plant neighbour is broken: the block above if it is a tall
                // plant, otherwise the block below.
                if (BlockHelper.isTallPlant((b_top = toPlaceAt.getRelative(BlockFace.UP)))) {
                    BlockHelper2.breakBlock(b_top);
                } else {
                    Block b_bot = toPlaceAt.getRelative(BlockFace.DOWN);
                    if (BlockHelper.isTallPlant(b_bot)) {
                        BlockHelper2.breakBlock(b_bot);
                    }
                }
                return true;
            }
        } else {
            event.setUseItemInHand(Event.Result.DENY);
        }

        return false;
    }

    /**
     * Places blocks flagged placeableOnWater or placeableOnLava on top of a fluid when the player
     * right-clicks air, in any game mode except adventure and spectator. A 5-block ray trace finds
     * the block being looked at; the block above it must be AIR, and the hit block must be water
     * for placeableOnWater or lava for placeableOnLava. For example, looking at water at y 62 with
     * air above places the block at y 63. Failed checks cancel the event, where
     * placeOnClickedBlock would deny item use.
     */
    private void handleAirInteract(PlayerInteractEvent event, CustomItem customItem, ItemStack stack) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR) return;
        if (event.getPlayer().getGameMode() != GameMode.ADVENTURE && event.getPlayer().getGameMode() != GameMode.SPECTATOR) {
            if (!(customItem instanceof PlacedCustomBlock)) return;
            PlacedCustomBlock cb = (PlacedCustomBlock)customItem;
            if (cb.placedModel != null && !cb.placeableOnWater && !cb.placeableOnLava) return;
            Player player = event.getPlayer();
            PlayerRayTrace rayTrace = new PlayerRayTrace(player, 5.0D);
            rayTrace.setDisabled(true);
            if (!rayTrace.trace(TraceTarget.BLOCK)) return;
            if (!rayTrace.hasHitBlock()) return;
            Block clicked = rayTrace.getHitBlock();
            Block placeTarget = clicked.getRelative(BlockFace.UP);
            if (placeTarget.getType() != Material.AIR) return;
            if ((!cb.placeableOnWater || clicked.getType() != Material.WATER) && (!cb.placeableOnLava || clicked.getType() != Material.LAVA)) return;
            if (LocationUtils.canBuild(placeTarget, event.getPlayer()) && BlockHelper.isTopSupported(placeTarget)) {
                if (LocationUtils.isProtected(event.getPlayer(), placeTarget)) {
                    event.setCancelled(true);
                    return;
                }

                if (event.getHand() == EquipmentSlot.OFF_HAND && ItemRegistry.getInstance().isBlockItem(event.getPlayer().getItemInHand())) {
                    event.setCancelled(true);
                    return;
                }

                // isBucketEvent true skips the REAL_WIRE check on the block beneath in doPlace.
                PlaceResult result = this.placeAndConsume(event.getPlayer(), stack, (CustomBlock2)customItem, placeTarget, clicked, event.getBlockFace(), true, false);
                if (result == PlaceResult.PLACED) {
                    PlayerUtils2.swingHandAnimation(event.getPlayer(), event.getHand());
                    if (event.getPlayer().getGameMode() != GameMode.CREATIVE) {
                        event.getItem().setAmount(event.getItem().getAmount() - 1);
                    }
                }
            } else {
                event.setCancelled(true);
            }
        }
    }

    /**
     * After a successful non-creative placement, an off-hand block item is re-synced to the client
     * with syncOffHand; item counts are changed by the callers, not here.
     */
    private PlaceResult placeAndConsume(Player player, ItemStack stack, CustomBlock2 customBlock, Block toPlaceAt, Block clicked, @Nullable BlockFace face, boolean isBucketEvent, boolean skipChecks) {
        PlaceResult result = this.doPlace(player, stack, customBlock, toPlaceAt, clicked, face, isBucketEvent, skipChecks);
        if (result == PlaceResult.PLACED) {
            if (player.getGameMode() != GameMode.CREATIVE) {
                ItemStack offhand = player.getInventory().getItemInOffHand();
                if (!ItemUtils.isEmptyStack(offhand) && offhand.getType().isBlock()) {
                    PlayerUtils2.syncOffHand(player);
                }
            }
        }

        return result;
    }

    private PlaceResult doPlace(Player player, ItemStack stack, CustomBlock2 customBlock, Block toPlaceAt, Block clicked, @Nullable BlockFace face, boolean isBucketEvent, boolean skipChecks) {
        // Order matters here. A recent player is refused first, then a non-sneaking click on a
        // vanilla note block, then a non-sneaking click on any other plain interactable block,
        // which returns NOT_PLACED_INTERACTABLE so callers can tell it apart. Sneaking bypasses
        // both interactable checks.
        if (this.isRecent(player)) {
            return PlaceResult.NOT_PLACED;
        } else if (!player.isSneaking() && clicked.getType() == Material.NOTE_BLOCK && !ItemRegistry.isCustomBlock(clicked)) {
            return PlaceResult.NOT_PLACED;
        } else if (!player.isSneaking() && clicked.getType() != Material.NOTE_BLOCK && BlockHelper.isPlainInteractable(clicked)) {
            return PlaceResult.NOT_PLACED_INTERACTABLE;
        } else {
            // REAL_WIRE placements not made from a bucket click check the block beneath unless the
            // block has a placed model and allows stacking on other real wire; a tripwire below,
            // or a non-flammable top-supported block below, refuses placement.
            if (!isBucketEvent) {
                Block down;
                if (customBlock.renderType == RealBlockType.REAL_WIRE) {
                    PlacedCustomBlock cb = (PlacedCustomBlock)customBlock;
                    if (cb.placedModel == null || !cb.placeableOnOtherRealWire) {
                        down = toPlaceAt.getRelative(BlockFace.DOWN);
                        if (down.getType() == Material.TRIPWIRE || !BlockHelper.isFlammable(down) && BlockHelper.isTopSupported(down)) {
                            return PlaceResult.NOT_PLACED;
                        }
                    }
                }
            }

            // FIRE blocks are placed through placeWith, so neither the world filter nor
            // CustomBlockPlaceEvent applies to them.
            if (customBlock.renderType == RealBlockType.FIRE) {
                if (clicked.getType() != Material.FIRE) {
                    if (customBlock.placeWith(toPlaceAt, true)) {
                        return PlaceResult.PLACED;
                    }

                    return PlaceResult.NOT_PLACED;
                }
            } else {
                // Disallowed worlds are refused before the event fires, so listeners never see
                // placements there.
                if (!ItemsAdderSettings.worldsFilter.isWorldAllowed(toPlaceAt.getWorld())) {
                    return PlaceResult.NOT_PLACED;
                }

                PlacedCustomBlock placeable = (PlacedCustomBlock)customBlock;
                // The target's state is captured before placement, and any listener that cancels
                // the event stops the placement.
                CustomBlockPlaceEvent event = new CustomBlockPlaceEvent(player, toPlaceAt, placeable, true, clicked, toPlaceAt.getState(), stack);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    return PlaceResult.NOT_PLACED;
                }

                // The place sound is played to the placing player with playTo.
                boolean placed = placeable.placeAtFace(player, toPlaceAt.getLocation(), face, true, skipChecks);
                if (placed) {
                    placeable.sounds.stonePlace.playTo(player, toPlaceAt.getLocation());
                }

                // Transparent blocks refresh their surroundings even when placeAtFace failed,
                // since this step runs before the placed check.
                if (customBlock.renderType == RealBlockType.REAL_TRANSPARENT) {
                    ItemRegistry.getInstance();
                    ItemRegistry.getInstance().customBlockListener.refreshAround(toPlaceAt.getLocation());
                }

                if (!placed) {
                    return PlaceResult.NOT_PLACED;
                }
            }

            // Marks the player as recent so another doPlace soon after returns NOT_PLACED at the
            // top.
            this.recordInteraction(player);
            return PlaceResult.PLACED;
        }
    }

    /**
     * Stacks that are not PlacedCustomBlock items return VANILLA_ITEM_NOT_PLACED so vanilla
     * placement can proceed; other stacks go through the full placement as a non-bucket attempt.
     */
    public PlaceResult tryPlace(Player player, ItemStack stack, Block toPlaceAt, Block interactedBlock, @Nullable BlockFace face, boolean skipChecks) {
        PlacedCustomBlock placeable = ItemRegistry.getInstance().getCustomItem(stack) instanceof PlacedCustomBlock p ? p : null;
        return placeable != null ? this.placeAndConsume(player, stack, placeable, toPlaceAt, interactedBlock, face, false, skipChecks) : PlaceResult.VANILLA_ITEM_NOT_PLACED;
    }

    /**
     * The region entry and stored block state are cleared before viewers get a block change, so
     * each viewer receives the block's current data along with the break sound. A backend without
     * the fluid-tick method throws NoSuchMethodError, which skips that step.
     */
    public static void breakCustomBlock(VehicleActionEvent breakEvent) {
        Block b = breakEvent.getBlock();
        Player p = breakEvent.getPlayer();
        PlacedCustomBlock customBlock = breakEvent.getKind();
        breakEvent.getContext().removeBlock(b, true, false);
        BlockUtils.clearBlockState(breakEvent.getBlock());
        customBlock.placedModel.spawnParticles(b.getLocation());

        for (Player lp : LocationUtils.getViewers(b.getLocation())) {
            lp.sendBlockChange(b.getLocation(), b.getBlockData());
            customBlock.sounds.stoneBreak.playTo(lp, breakEvent.getBlock().getLocation());
        }

        if (ItemsAdderSettings.fixLiquidsFlow) {
            try {
                BlockHelper2.getBlockBackend().scheduleFluidTicks(b);
            } catch (NoSuchMethodError ignored) {
            }
        }

        if (ItemsAdderSettings.fixFloatingBlocks) {
            BlockHelper2.getBlockBackend().updateNeighborShapes(b);
        }

        ItemStack toolStack = p.getInventory().getItemInMainHand();
        // Break actions run only when the main-hand tool lacks silk touch.
        if (!ItemUtils.hasSilkTouch(toolStack)) {
            customBlock.runAction(p, EquipState.PLACED_BLOCK_BREAK, callback -> ((ItemAction)callback).handle(breakEvent, customBlock, null));
        }

        // Drops happen only with drop_when_mined, outside creative and when the break event is enabled.
        if (customBlock.dropWhenMined && p.getGameMode() != GameMode.CREATIVE && breakEvent.isDropItems()) {
            // A non-solid block drops only to silk touch when drop_on_silk_touch is set, or to shears
            // when drop_on_shears is set.
            if (!customBlock.isSolid()) {
                // Silk touch is checked before shears, so a non-solid block broken with silk-touch
                // shears drops nothing when dropOnSilkTouch is false, even if dropOnShears is set.
                // setDroppedItself is set only in these non-solid branches; solid blocks drop
                // without it.
                if (ItemUtils.hasSilkTouch(toolStack)) {
                    if (customBlock.isDropOnSilkTouch()) {
                        breakEvent.setDroppedItself(true);
                        LocationFormatter.dropStack(b.getLocation(), customBlock.getItemStack());
                    }
                } else if (toolStack.getType() == Material.SHEARS && customBlock.isDropOnShears()) {
                    breakEvent.setDroppedItself(true);
                    LocationFormatter.dropStack(b.getLocation(), customBlock.getItemStack());
                }
            } else {
                LocationFormatter.dropStack(b.getLocation(), customBlock.getItemStack());
            }
        }

    }

    /**
     * Same cleanup as breakCustomBlock, but with no event, player, actions or game-mode check;
     * only solid blocks drop their item.
     */
    public static void removeCustomBlock(RegionCache regionData, Block b, PlacedCustomBlock customBlock) {
        regionData.removeBlock(b, true, false);
        BlockUtils.clearBlockState(b);
        customBlock.placedModel.spawnParticles(b.getLocation());

        for (Player lp : LocationUtils.getViewers(b.getLocation())) {
            lp.sendBlockChange(b.getLocation(), b.getBlockData());
            customBlock.sounds.stoneBreak.playTo(lp, b.getLocation());
        }

        if (ItemsAdderSettings.fixLiquidsFlow) {
            try {
                BlockHelper2.getBlockBackend().scheduleFluidTicks(b);
            } catch (NoSuchMethodError ignored) {
            }
        }

        if (ItemsAdderSettings.fixFloatingBlocks) {
            BlockHelper2.getBlockBackend().updateNeighborShapes(b);
        }

        if (customBlock.isSolid()) {
            LocationFormatter.dropStack(b.getLocation(), customBlock.getItemStack());
        }

    }

    /**
     * Spawners get 40 obsidian block particles at the block centre (offset 0.5 on each axis), with
     * a spread of 0.2333 per axis and speed 0.09; every other material uses the backend's block
     * particles.
     */
    public static void breakVanillaBlock(Block b, Material m) {
        if (m == Material.SPAWNER) {
            b.getWorld().spawnParticle(Particle.BLOCK, b.getLocation().clone().add(0.5D, 0.5D, 0.5D), 40, 0.2333333333333333D, 0.2333333333333333D, 0.2333333333333333D, 0.09D, Material.OBSIDIAN.createBlockData());
        } else {
            BlockHelper2.spawnBlockParticles(b);
        }

    }

    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    void onCustomBlockBreakEvent(VehicleActionEvent breakEvent) {
        breakCustomBlock(breakEvent);
    }

    /**
     * HIGHEST priority settles the outcome before MONITOR listeners run, and places already marked
     * as custom are skipped. The face comes from the block placed against; placing on top of it
     * gives UP. tryPlace runs with skipChecks true, and only NOT_PLACED cancels the vanilla place,
     * while VANILLA_ITEM_NOT_PLACED and NOT_PLACED_INTERACTABLE let it continue.
     */
    @EventHandler(
            priority = EventPriority.HIGHEST,
            ignoreCancelled = true
    )
    void onBlockPlace(BlockPlaceEvent event) {
        if (!EventRegistrar.isCustomBlockPlace(event)) {
            Player player = event.getPlayer();
            if (event.getHand() == EquipmentSlot.OFF_HAND && ItemRegistry.getInstance().isBlockItem(player.getItemInHand())) {
                event.setCancelled(true);
            } else {
                // The hand stack is cloned, so tryPlace works on a copy rather than the event's
                // own item.
                ItemStack stack = event.getItemInHand().clone();
                BlockFace interactedFace = event.getBlockAgainst().getFace(event.getBlockPlaced());
                PlaceResult result = this.tryPlace(event.getPlayer(), stack, event.getBlock(), event.getBlockAgainst(), interactedFace, true);
                if (result == PlaceResult.NOT_PLACED) {
                    event.setCancelled(true);
                }

                setPlacing(event.getPlayer(), result == PlaceResult.PLACED);
            }
        }
    }

    /**
     * PlacedCustomBlock.isCustomBlock filters first, then the region cache must list the block
     * before the vanilla break is cancelled.
     */
    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    void onBlockBreak(BlockBreakEvent event) {
        if (!EventRegistrar.isCustomBlockBreak(event)) {
            Block b = event.getBlock();
            if (PlacedCustomBlock.isCustomBlock(b)) {
                Material brokenType = b.getType();
                RegionCache regionData = ItemRegistry.getInstance().getRegionCache(b);
                if (regionData.isCustomBlock(b)) {
                    event.setCancelled(true);
                    Player p = event.getPlayer();
                    // With the break cancelled, four cases follow. A survival break of a tripwire
                    // block does nothing further. An unknown stored id un-cancels the break so
                    // vanilla removes the block. Other survival breaks stay cancelled and may log
                    // a warning. Creative breaks remove the custom block here.
                    if (p.getGameMode() == GameMode.CREATIVE || brokenType != Material.TRIPWIRE) {
                        PlacedCustomBlock placedBlock = ItemRegistry.getInstance().getBlockItemById(regionData.getCustomBlockId(b));
                        if (placedBlock == null) {
                            event.setCancelled(false);
                        } else if (p.getGameMode() != GameMode.CREATIVE) {
                            if (!ItemsAdderSettings.logUnusualBlockBreak) {
                                return;
                            }

                            PluginLogger.warn("Player '" + p.getName() + "' somehow tried to break a custom block even when not normally possible. They are probably hacking or using Minecraft Bedrock client (Geyser).");
                        } else {
                            Location l = b.getLocation();
                            if (brokenType == Material.NOTE_BLOCK) {
                                ItemRegistry.getInstance();
                                ItemRegistry.getInstance().customBlockListener.sendBlockChanges(l);
                            }

                            placedBlock.placedModel.spawnParticles(b.getLocation());
                            // isCancelled is the negation of callEvent's result; removal and the
                            // fluid and neighbour fixes run only when no listener cancelled.
                            boolean isCancelled = !EventRegistrar.callEvent(new CustomBlockBreakEvent(p, b, placedBlock));
                            if (!isCancelled) {
                                regionData.removeBlock(b, true, false);
                                BlockUtils.clearBlockState(b);
                            }

                            if (p.getGameMode() == GameMode.CREATIVE) {
                                for (Player lp : LocationUtils.getViewers(l)) {
                                    lp.sendBlockChange(l, b.getBlockData());
                                }

                                placedBlock.sounds.stoneBreak.playNearby(l, SoundCategory.BLOCKS);
                            }

                            ItemRegistry.getInstance();
                            // The area is refreshed even when a listener cancelled the custom
                            // break event.
                            ItemRegistry.getInstance().customBlockListener.refreshArea(l, false);
                            if (!isCancelled) {
                                if (ItemsAdderSettings.fixLiquidsFlow) {
                                    try {
                                        BlockHelper2.getBlockBackend().scheduleFluidTicks(b);
                                    } catch (NoSuchMethodError ignored) {
                                    }
                                }

                                if (ItemsAdderSettings.fixFloatingBlocks) {
                                    BlockHelper2.getBlockBackend().updateNeighborShapes(b);
                                }
                            }
                        }
                    }
                } else if ((brokenType == Material.SPAWNER ||
                        ItemsAdderSettings.mushroomBlocksEnabled && PlacedCustomBlock.isMushroomBlock(brokenType) ||
                        ItemsAdderSettings.noteBlocksEnabled && PlacedCustomBlock.isNoteBlock(brokenType) ||
                        ItemsAdderSettings.chorusBlocksEnabled && PlacedCustomBlock.isChorusPlant(brokenType))) {
                    // A vanilla spawner, and mushroom, note or chorus blocks when their feature is
                    // enabled, get particles and fluid ticks only, with no neighbour shape update.
                    breakVanillaBlock(b, brokenType);
                    if (ItemsAdderSettings.fixLiquidsFlow) {
                        try {
                            BlockHelper2.getBlockBackend().scheduleFluidTicks(b);
                        } catch (NoSuchMethodError ignored) {
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs at MONITOR for right-clicks on blocks. It skips off-hand clicks, clicks with no block,
     * players the player filter still marks as recent, and clicks that protection plugins refuse.
     */
    @EventHandler(
            priority = EventPriority.MONITOR
    )
    void onBlockInteract(PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            if (ItemUtils.isOffHandInteract(event)) return;
            Block b = event.getClickedBlock();
            if (b == null) return;
            if (ItemRegistry.getInstance().playerFilter.isRecent(event.getPlayer())) return;
            if (!ProtectionPlugins.canInteract_placedBlock(event)) return;
            if (PlacedCustomBlock.isCustomBlock(b)) {
                ItemRegistry.getInstance();
                RegionCache regionData = ItemRegistry.getInstance().getRegionCache(b);
                if (!regionData.isCustomBlock(b)) return;
                ItemRegistry.getInstance();
                PlacedCustomBlock placedBlock = ItemRegistry.getInstance().getBlockItemById(regionData.getCustomBlockId(b));
                if (placedBlock == null) return;
                CustomBlockInteractEvent interactEvent = new CustomBlockInteractEvent(event.getPlayer(), event.getAction(), event.getItem(), b, event.getBlockFace(), event.getHand(), placedBlock);
                Bukkit.getPluginManager().callEvent(interactEvent);
                // Cancelling the custom interact event cancels the original event and skips both
                // the actions and the trade menu.
                if (interactEvent.isCancelled()) {
                    event.setCancelled(true);
                    return;
                }
                placedBlock.runAction(event.getPlayer(), EquipState.PLACED_BLOCK_INTERACT, callback -> ((ItemAction)callback).handle(event, placedBlock, placedBlock.getItemStack()));
                // The trade menu opens only when the block's trade machine behaviour is a
                // TradeMenu and protection plugins allow trade machine use.
                if (placedBlock.behaviours.getBehaviour(BlockTradeMachineBehaviour.TRADE_MACHINE_ID) instanceof TradeMenu trades && ProtectionPlugins.canInteract_tradeMachineBlock(interactEvent)) {
                    trades.openFor(event.getPlayer());
                }
            }
        }
    }
}
