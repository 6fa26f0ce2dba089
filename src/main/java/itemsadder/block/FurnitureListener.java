/*
 * Places, seats players on and runs interactions for custom furniture items. The constructor
 * registers the listener for Bukkit events and hooks four handlers into the registry's item event
 * listener, so block place, multi-place, right-click and inventory click events reach
 * placeFurniture, placeFurnitureOnBlock and blockHorseArmorClick along with the matched custom
 * item and hand item. Placement cancels the vanilla action, checks permission, fires a cancellable
 * FurniturePlaceEvent and hands off to the furniture behaviour, recording the player in the shared
 * playerFilter when something was placed. Interaction looks up the custom item shown by the
 * clicked entity, fires FurnitureInteractEvent, runs its configured actions and seats the player
 * through the SitManager singleton, whose seated state the dismount and suffocation handlers read.
 */
package itemsadder.block;

import dev.lone.itemsadder.PermissionChecks;
import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.ProtectionPlugins;
import dev.lone.itemsadder.api.Events.FurnitureInteractEvent;
import dev.lone.itemsadder.api.Events.FurniturePlaceEvent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Passes itself as the listener argument to placeByPlayer on both placement paths.
 */
public class FurnitureListener extends PlacementListener {
    public FurnitureListener(Plugin plugin) {
        ItemRegistry core = ItemRegistry.getInstance();
        EventRegistrar.register(this, plugin);
        core.itemEventListener.registerHandler(
                new EventHandlerEntry(
                        BlockPlaceEvent.class,
                        (e, ci, handItem) -> placeFurniture((BlockPlaceEvent)e, ci, handItem)));

        // Multi-block places go through the same handler; the cast to BlockPlaceEvent holds
        // because BlockMultiPlaceEvent extends it in Bukkit.
        core.itemEventListener.registerHandler(
                new EventHandlerEntry(
                        BlockMultiPlaceEvent.class,
                        (e, ci, handItem) -> placeFurniture((BlockPlaceEvent)e, ci, handItem)));

        core.itemEventListener.registerHandler(
                new EventHandlerEntry(
                        PlayerInteractEvent.class,
                        (e, ci, handItem) -> placeFurnitureOnBlock((PlayerInteractEvent)e, ci, handItem)));

        core.itemEventListener.registerHandler(
                new EventHandlerEntry(
                        InventoryClickEvent.class,
                        (e, ci, handItem) -> blockHorseArmorClick((InventoryClickEvent) e, ci, handItem)));
    }

    /**
     * Handles furniture items whose material is a block, reached through BlockPlaceEvent. For any
     * item with the furniture behaviour the vanilla place is cancelled first, so no vanilla block
     * appears even when a later check returns early. Facing comes from PlayerActionListener rather
     * than from a clicked face.
     */
    @Cooldown
    void placeFurniture(BlockPlaceEvent event, CustomItem ci, ItemStack handItem) {
        if(!ci.behaviours.hasBehaviour("furniture")) {
            return;
        }

        event.setCancelled(true);  // Cancel the block place
        Block blockPlaced = event.getBlockPlaced();
        Player player = event.getPlayer();
        // Sneaking skips this check, so a sneaking player can place against interactable or custom
        // blocks; otherwise such blocks stop placement.
        if (!event.getPlayer().isSneaking()) {
            Block blockAgainst = event.getBlockAgainst();
            if (BlockHelper.isPlainInteractable(blockAgainst) || ItemRegistry.isCustomBlock(blockAgainst)) {
                return;
            }
        }
        // A furniture entity under the crosshair also stops placement.
        if (FurnitureItem.getTargetedEntity(player) != null) {
            return;
        }

        FurnitureEntity furn = (FurnitureEntity) ci.behaviours.getBehaviour("furniture");

        if(!PermissionChecks.checkPermission(player, furn.getItemId())) {
            return;
        }
        FurniturePlaceEvent placeEvent = new FurniturePlaceEvent(player, furn);
        if(!EventRegistrar.callEvent(placeEvent)) {
            return;
        }
        // placeByPlayer returns null when nothing was placed. Only a real placement records the
        // player in playerFilter, which the sit and interact handlers check through isRecent and
        // then skip.
        Object armorStandPlaced = furn.placeByPlayer(handItem, blockPlaced, event.getHand(), player, this, PlayerActionListener.instance.getFacing(player));
        if (armorStandPlaced != null) {
            ItemRegistry.getInstance().playerFilter.recordInteraction(player);
        }
    }

    /**
     * Handles non-block furniture items on a right-click of a block. Sitting on a barrier takes
     * precedence over placing, and block-type hand items return because placeFurniture already
     * covers them through BlockPlaceEvent.
     */
    @Cooldown
    void placeFurnitureOnBlock(PlayerInteractEvent event, CustomItem ci, ItemStack handItem) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        if (trySitOnBarrier(event)) {
            return;
        }

        if (handItem.getType().isBlock()) {
            return;
        }
        if(!ci.behaviours.hasBehaviour("furniture")) {
            return;
        }

        Block clickedBlock = event.getClickedBlock();
        if (!event.getPlayer().isSneaking() && clickedBlock != null) {
            if (BlockHelper.isPlainInteractable(clickedBlock) || ItemRegistry.isCustomBlock(clickedBlock)) {
                return;
            }
        }

        // Vanilla use of the block and of the item is denied before the null check, so it stays
        // denied even when no block was clicked.
        event.setUseInteractedBlock(Event.Result.DENY);
        event.setUseItemInHand(Event.Result.DENY);

        if(clickedBlock == null) {
            return;
        }

        // The furniture goes into the neighbour on the clicked face; clicking the top face of a
        // block at y=64 targets y=65.
        Block blockPlaced = event.getClickedBlock().getRelative(event.getBlockFace());
        Player player = event.getPlayer();

        if(!LocationUtils.canBuild(blockPlaced, player)) {
            return;
        } else if (event.getHand() == EquipmentSlot.OFF_HAND) {
            if (ItemRegistry.getInstance().hasItemPermission(event.getPlayer().getItemInHand(), "furniture")) {
                return;
            }
        }

        Pair2 seatData = FurnitureItem.getTargetedFurniture(player);
        // If the player is seated, only place against the seat's barrier block, unless sneaking
        if (seatData != null) {
            // The barrier is looked for on the side opposite the clicked face: clicking an UP face
            // checks the block below the seat location.
            if (((Location) seatData.second).getBlock().getRelative(event.getBlockFace().getOppositeFace()).getType() != Material.BARRIER &&  !event.getPlayer().isSneaking()) {
                return;
            }
        }

        FurnitureEntity furn = (FurnitureEntity) ci.behaviours.getBehaviour("furniture");

        if (!PermissionChecks.checkPermission(player, furn.getItemId())) {
            return;
        }

        // Solid furniture is refused when the target block is occupied, as judged by
        // LocationUtils.isOccupied.
        if (furn.getSolid() && LocationUtils.isOccupied(player, blockPlaced)) {
            return;
        }

        FurniturePlaceEvent placeEvent = new FurniturePlaceEvent(player, furn);

        if(!EventRegistrar.callEvent(placeEvent)) {
            return;
        }

        // Unlike placeFurniture, the clicked face is passed as the facing.
        Object armorStandPlaced = furn.placeByPlayer(handItem, blockPlaced, event.getHand(), player, this, event.getBlockFace());
        if (armorStandPlaced != null) {
            ItemRegistry.getInstance().playerFilter.recordInteraction(player);
        }
    }

    /**
     * Returns true only when the player was actually seated, which makes placeFurnitureOnBlock
     * stop before placing. Every failed guard returns false so the caller goes on with normal
     * placement.
     */
    boolean trySitOnBarrier(PlayerInteractEvent event) {

        // If it's not a valid event return
        if(ItemUtils.isOffHandInteract(event)) {
            return false;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return false;
        if (event.getPlayer().isSneaking()) return false;
        if (event.getPlayer().isInsideVehicle()) return false;
        if (event.getClickedBlock().getType() != Material.BARRIER) return false;
        if (ItemRegistry.getInstance().playerFilter.isRecent(event.getPlayer())) return false;

        Entity seatEntity = FurnitureItem.getTargetedEntity(event.getPlayer());
        if (seatEntity == null) {
            return false;
        }

        if (ProtectionPlugins.canSitOnFurniture(event.getPlayer(), seatEntity, event)) {
            return sitOnFurniture(seatEntity, event.getPlayer(), event, event.getClickedBlock());
        }
        return false;

    }

    /**
     * Handles right-clicks on armor stands and item frames that carry furniture. It first tries to
     * seat the player, then, whether or not that worked, runs the furniture's interact logic. A
     * protection refusal cancels the event and stops before any action runs.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    void onEntityInteract(PlayerInteractAtEntityEvent event) {
        // If it's not a valid event return
        if (ItemUtils.isOffHandInteractEntity(event)) {
            return;
        }
        if (ItemRegistry.getInstance().playerFilter.isRecent(event.getPlayer())) return;

        Entity seatable = event.getRightClicked();
        // The predicate runs only after sitOnFurniture finds both furniture and furniture_sit
        // behaviours; it refuses players who are sneaking, already riding or denied by protection.
        if (event.getRightClicked() instanceof ArmorStand || event.getRightClicked() instanceof ItemFrame) {
            sitOnFurniture(seatable, event.getPlayer(), event, null, () -> {
                if (event.getPlayer().isSneaking()) return false;
                if (event.getPlayer().isInsideVehicle()) return false;

                return ProtectionPlugins.canSitOnFurniture(event.getPlayer(), seatable, event);
            });
        }

        ItemStack is = null;
        EquipState equipState = null;
        if (event.getRightClicked() instanceof ArmorStand) {
            if (!ProtectionPlugins.canInteract_furniture(event)) {
                event.setCancelled(true);
                return;
            }

            ArmorStand stand = (ArmorStand) event.getRightClicked();
            is = stand.getHelmet();
            equipState = EquipState.PLACED_ARMORSTAND_INTERACT;
        } else if (event.getRightClicked() instanceof ItemFrame) {
            if (!ProtectionPlugins.canInteract_furniture(event)) {
                event.setCancelled(true);
                return;
            }

            is = FurnitureItem.getItemStack(event.getRightClicked());
            equipState = EquipState.PLACED_ITEMFRAME_INTERACT;
        }

        // Only entities showing an item with the furniture behaviour go on to the interact event
        // and actions.
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(is);
        if(customItem == null) {
            return;
        }

        FurnitureEntity data = (FurnitureEntity) customItem.behaviours.getBehaviour("furniture");
        if(data == null) {
            return;
        }

        FurnitureInteractEvent ev = new FurnitureInteractEvent(event.getPlayer(), seatable, data);
        if(!EventRegistrar.callEvent(ev)) {
            event.setCancelled(true);
            return;
        }

        ItemStack finalIs = is;
        EquipState finalEquipState = equipState;
        // Two action sets run in order: the generic placed-furniture interact actions, then those
        // for the carrier type, armor stand or item frame.
        customItem.runAction(
                event.getPlayer(),
                EquipState.PLACED_FURNITURE_INTERACT,
                action -> action.handle(event, customItem, finalIs));
        customItem.runAction(
                event.getPlayer(),
                finalEquipState,
                action -> action.handle(event, customItem, finalIs));
        // The trade menu opens only when the trade machine behaviour is a TradeMenu and protection
        // allows it.
        if (customItem.behaviours.getBehaviour(FurnitureTradeMachineBehaviour.FURNITURE_TRADE_MACHINE_ID) instanceof TradeMenu trades && ProtectionPlugins.canInteract_tradeMachineArmorstand(event)) {
            trades.openFor(event.getPlayer());
        }

        // Rotation is skipped once anything above has cancelled the event, including a successful
        // seat, since sitOnFurniture cancels it. Each sneak-click turns the frame one step
        // clockwise.
        if (!event.isCancelled()) {
            // Sneak-interacting rotates item frame furniture
            if (data.getShiftInteractRotate() && event.getRightClicked() instanceof ItemFrame && event.getPlayer().isSneaking()) {
                ItemFrame itemFrame = (ItemFrame) event.getRightClicked();
                itemFrame.setRotation(itemFrame.getRotation().rotateClockwise());
                SoundPlayer.playSound(event.getRightClicked().getLocation(), "entity.item_frame.rotate_item", SoundCategory.BLOCKS);
            }
        }

    }

    /**
     * Handles block right-clicks while the player's crosshair targets a furniture entity. It
     * returns right after an attack recorded by PlayerActionListener. A clicked barrier runs the
     * furniture's interact actions and then tries to seat the player. For item display furniture,
     * the click runs the actions and seats the player when the item has furniture_sit.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    void onPlayerInteract(PlayerInteractEvent event) { // Right-click -> Sit on furniture entity

        // If it's not a valid event return
        if(ItemUtils.isOffHandInteract(event)) {
            return;
        }
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getClickedBlock() == null) return;

        Player player = event.getPlayer();
        if (PlayerActionListener.instance.isRecentAttack(player)) return;
        Entity seatEntity = FurnitureItem.getTargetedEntity(player);
        if (seatEntity == null) {
            return;
        }
        if (ItemRegistry.getInstance().playerFilter.isRecent(player)) return;

        if (event.getClickedBlock().getType() == Material.BARRIER) {
            ItemStack originalItem = FurnitureItem.getItemStack(seatEntity);
            interactFurnitureEntity(originalItem, event, seatEntity);

            // Passing the clicked barrier makes sitOnFurniture require that the barrier lies
            // inside the entity's bounding box.
            sitOnFurniture(seatEntity, player, event, event.getClickedBlock(), () -> {
                if (player.isSneaking()) return false;
                if (player.isInsideVehicle()) return false;

                return ProtectionPlugins.canSitOnFurniture(player, seatEntity, event);
            });
        } else if (seatEntity.getType() == EntityType.ITEM_DISPLAY) {
            ItemStack originalItem = FurnitureItem.getItemStack(seatEntity);
            interactFurnitureEntity(originalItem, event, seatEntity);

            if (CustomItem.isCustomItem(originalItem)) {
                CustomItem customItem = ItemRegistry.getInstance().getCustomItem(originalItem);
                if (customItem == null) {
                    return;
                }
                if (customItem.behaviours.hasBehaviour("furniture_sit")) {
                    if (ProtectionPlugins.canSitOnFurniture(player, seatEntity, event)) {
                        // No predicate and no barrier are passed, so sneaking or riding players
                        // are not filtered here; only the protection check above applies.
                        sitOnFurniture(seatEntity, player, event, null);
                    }
                }
            }
        }
    }

    /**
     * Fires FurnitureInteractEvent for the entity's custom item. If callEvent reports success, it
     * runs the placed-furniture actions and both carrier-specific sets, since the entity's kind is
     * not checked here. Any action result carrying a stack replaces the item the entity shows.
     * When callEvent returns false, only use of the clicked block is denied.
     */
    private void interactFurnitureEntity(ItemStack originalItem, PlayerInteractEvent event, Entity interactEntity) {
        if (CustomItem.isCustomItem(originalItem)) {
            CustomItem customItem = ItemRegistry.getInstance().getCustomItem(originalItem);
            if (customItem == null) {
                return;
            }
            FurnitureEntity data = (FurnitureEntity) customItem.behaviours.getBehaviour("furniture");

            FurnitureInteractEvent ev = new FurnitureInteractEvent(event.getPlayer(), interactEntity, data);
            if(!EventRegistrar.callEvent(ev)) {
                event.setUseInteractedBlock(Event.Result.DENY);
                return;
            }

            customItem.runAction(
                    event.getPlayer(),
                    EquipState.PLACED_FURNITURE_INTERACT,
                    action -> {
                        ItemResult result =  action.handle(event, customItem, originalItem);
                        if (result.stack != null) {
                            FurnitureEntity.setEntityItem(interactEntity, result.stack);
                        }
                        return result;
                    });

            fireInteractTrigger(customItem, originalItem, event, interactEntity, EquipState.PLACED_ARMORSTAND_INTERACT);
            fireInteractTrigger(customItem, originalItem, event, interactEntity, EquipState.PLACED_ITEMFRAME_INTERACT);
            // Protection is checked with the player and entity directly, since there is no entity
            // event to pass here.
            if (customItem.behaviours.getBehaviour(FurnitureTradeMachineBehaviour.FURNITURE_TRADE_MACHINE_ID) instanceof TradeMenu trades && ProtectionPlugins.canInteract_tradeMachineArmorstand(event.getPlayer(), interactEntity, false)) {
                trades.openFor(event.getPlayer());
            }

        }

    }

    /**
     * Runs actions for the given state only when the item config defines some, writing any
     * returned stack back onto the entity.
     */
    private void fireInteractTrigger(CustomItem customItem, ItemStack originalItem, PlayerInteractEvent event, Entity interactEntity, EquipState placedArmorstandInteract) {
        if (customItem.config.hasActions(placedArmorstandInteract)) {
            customItem.runAction(
                    event.getPlayer(),
                    placedArmorstandInteract,
                    action -> {
                        ItemResult result =  action.handle(event, customItem, originalItem);
                        if (result.stack != null) {
                            FurnitureEntity.setEntityItem(interactEntity, result.stack);
                        }
                        return result;
                    });
        }

    }

    /**
     * Overload without a predicate, so only the behaviour, seated-state and bounding-box checks
     * decide.
     */
    private boolean sitOnFurniture(Entity seatEntity, Player player, Cancellable event, @Nullable Block barrier) {
        return sitOnFurniture(seatEntity, player, event, barrier, null);
    }

    /**
     * Seats the player when the entity shows an item with both furniture_sit and furniture
     * behaviours, returning the result of trySit. The predicate is checked before the event is
     * cancelled, so a refusal leaves the event untouched. After that point the event stays
     * cancelled even if seating fails. Players already seated get false.
     */
    private boolean sitOnFurniture(Entity seatEntity, Player player, Cancellable event, @Nullable Block barrier, ResultSupplier predicate) {

        ItemStack originalItem = FurnitureItem.getItemStack(seatEntity);
        if (CustomItem.isCustomItem(originalItem)) {
            CustomItem customItem = ItemRegistry.getInstance().getCustomItem(originalItem);
            if (customItem == null) {
                return false;
            }

            if (customItem.behaviours.hasBehaviour("furniture_sit") && customItem.behaviours.hasBehaviour("furniture")) {
                if (predicate != null && !(Boolean)predicate.call()) {
                    return false;
                }

                event.setCancelled(true);

                FurnitureEntity furniture = (FurnitureEntity)customItem.behaviours.getBehaviour("furniture");
                if(furniture == null) {
                    return false;
                }

                if (!SitManager.getInstance().isSeated(player)) {
                    if (barrier != null) {
                        // The barrier box is shrunk by 0.3 on every side before the containment
                        // test; a barrier spanning x 10 to 11 becomes 10.3 to 10.7 and must fit
                        // inside the entity's box.
                        if (!seatEntity.getBoundingBox().contains(barrier.getBoundingBox().clone().expand(-0.3))) {
                            return false;
                        }
                    }

                    FurnitureSitBehaviour sit = (FurnitureSitBehaviour) customItem.behaviours.getBehaviour("furniture_sit");
                    return SitManager.getInstance().trySit(player, seatEntity, barrier, sit.getSitHeight(), furniture.getGravity(), false, true, sit.isOppositeDirection(), sit.isPassengerFrontViewOnSit());
                }
            }
        }
        return false;
    }

    /**
     * Only a player leaving an armor stand clears its SitManager seat. Cancelled dismounts are
     * ignored, so the seat record stays while the player is still riding.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onDismount(EntityDismountEvent event) {
        if (event.getDismounted() instanceof ArmorStand) {
            if (event.getEntity().getType() == EntityType.PLAYER) {
                if (SitManager.getInstance().isSeated((Player) event.getEntity())) {
                    SitManager.getInstance().removeSeat((Player) event.getEntity());

                    // Move the player up half a block after leaving the seat
                    event.getEntity().teleport(event.getEntity().getLocation().add(0, 0.5, 0));
                }
            }
        }
    }

    /**
     * Cancels taking or swapping the helmet of armor stands whose helmet item has the furniture
     * behaviour. That helmet is the item onEntityInteract reads as the furniture.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onArmorStandManipulate(PlayerArmorStandManipulateEvent event) {
        ItemStack is = event.getRightClicked().getHelmet();
        if(!CustomItem.isCustomItem(is)) {
            return;
        }

        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(is);
        if(customItem == null) {
            return;
        }

        if(!customItem.behaviours.hasBehaviour("furniture")) {
            return;
        }

        event.setCancelled(true);
    }

    /**
     * Cancels suffocation damage only for players SitManager reports as seated. Other causes and
     * unseated players take damage as normal.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onSuffocationDamage(EntityDamageEvent event) {
        if (event.getEntity().getType() != EntityType.PLAYER) {
            return;
        }
        if (event.getCause() != EntityDamageEvent.DamageCause.SUFFOCATION) {
            return;
        }
        if (!SitManager.getInstance().isSeated((Player) event.getEntity())) {
            return;
        }

        event.setCancelled(true);
    }

    /**
     * Cancels clicks in horse inventories when the custom item is leather horse armor with at
     * least one behaviour. Leather horse armor without behaviours passes through.
     */
    @Cooldown
    private void blockHorseArmorClick(InventoryClickEvent event, CustomItem customItem, @Nullable ItemStack handItem) {
        if (!(event.getInventory() instanceof HorseInventory)) {
            return;
        }

        if (customItem.getType() != Material.LEATHER_HORSE_ARMOR) {
            return;
        }

        if (customItem.behaviours.behaviours.size() > 0) {
            event.setCancelled(true);
        }
    }
}
