/*
 * Breaks custom furniture and vehicle entities (armor stands, item frames and item displays
 * carrying a custom item) when players swing at them or break blocks in creative mode, and
 * restores such entities when they load. Each break path ends in removeFurnitureWith, which runs
 * breakFurniture to read the carried item, check its behaviours, protection, permission and a
 * cancellable break event, run break actions, then clear light and barriers, drop the item and
 * remove the entity. furnitureOwners holds a per-entity claim so that only one player's break goes
 * ahead at a time, and removeFurnitureWith drops that claim afterwards. Per-player timestamp maps
 * let onArmSwing ignore swings that come within a ping-based window after another swing, a
 * creative block break or an interaction.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NItem;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.ProtectionPlugins;
import dev.lone.itemsadder.PermissionChecks;
import dev.lone.itemsadder.api.CustomFurniture;
import dev.lone.itemsadder.api.Events.FurnitureBreakEvent;
import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;

import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FurnitureInteractionListener implements ListenerModule {
    /**
     * Set by onCreativeBlockBreak when no furniture is targeted, so onArmSwing can ignore the
     * swing that comes with that block break; weak keys let entries go once a Player object is no
     * longer referenced.
     */
    public final WeakHashMap<Player, Long> creativeBreakTimes = new WeakHashMap<>();
    private final WeakHashMap<Player, Long> armSwingTimes = new WeakHashMap<>();
    private final WeakHashMap<Player, Long> interactTimes = new WeakHashMap<>();
    /**
     * One hit tracker per player, created for the first furniture that player hits in survival or
     * adventure; later armor stand and item display hits by that player all go through the same
     * tracker.
     */
    private final WeakHashMap<Player, EntityHitTracker> throttlers = new WeakHashMap<>();
    /**
     * Break claims keyed by entity id; the value may be null when a break is started without a
     * player, and a null claim still blocks any real player in isOwnedByOther.
     */
    public final HashMap<Integer, Player> furnitureOwners = new HashMap<>();

    public FurnitureInteractionListener(Plugin plugin) {
        EventRegistrar.register(this, plugin);
    }

    @Override
    public void unregister() {
        ListenerModule.super.unregister();

        ListenerModule.super.onDisable();
    }

    /**
     * With no player the protection, permission and event checks are skipped, but an existing
     * claim by a player still stops the break.
     */
    public void removeFurniture(Entity entity, boolean drop) {
        removeFurnitureFor(entity, null, drop);
    }

    public void removeFurnitureFor(Entity entity, @Nullable Player playerBreaker, boolean drop) {
        removeFurnitureWith(entity, playerBreaker, drop, true);
    }

    /**
     * The claim for the entity is removed whatever breakFurniture did, including when it returned
     * early.
     */
    public void removeFurnitureWith(Entity entity, @Nullable Player playerBreaker, boolean drop, boolean checkFurnitureOwner) {
        breakFurniture(entity, playerBreaker, drop, checkFurnitureOwner);
        furnitureOwners.remove(entity.getEntityId());
    }

    private void breakFurniture(Entity entity, @Nullable Player playerBreaker, boolean drop, boolean checkOwner) {
        // Entities that are null or already removed are ignored.
        if (entity == null || !entity.isValid())
            return;
        ItemStack furnitureItem;
        // Callers that have already claimed the entity (onArmSwing) pass false so their own claim
        // is not checked against them.
        if (checkOwner) {
            if (isOwnedByOther(entity, playerBreaker))
                return;
            setOwner(entity, playerBreaker);
        }
        // Works on a copy of the carried item, so setAmount(1) and the name restoration below
        // never change the item the entity still holds; any other entity type throws.
        furnitureItem = switch (entity) {
            case ArmorStand armorStand -> armorStand.getHelmet().clone();
            case ItemFrame itemFrame -> itemFrame.getItem().clone();
            case ItemDisplay itemDisplay -> itemDisplay.getItemStack().clone();
            default -> throw new RuntimeException("Unknown furniture entity type " + entity.getClass());
        };
        // Entities carrying an ordinary item are left untouched.
        if (!CustomItem.isCustomItem(furnitureItem))
            return;
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(furnitureItem);
        // An item marked as custom but no longer known to the registry: the entity is removed with
        // no drop, events or actions.
        if (customItem == null) {
            entity.remove();
            return;
        }
        if (!customItem.behaviours.hasBehaviour("vehicle") && !customItem.behaviours.hasBehaviour("furniture")) {
            return;
        }

        // A vehicle needs the protection check to allow removal and furniture needs line of sight;
        // either one passing is enough, and both are skipped when there is no player.
        if ((customItem.behaviours.hasBehaviour("vehicle") && (playerBreaker == null || ProtectionPlugins.canRemoveVehicle(playerBreaker, entity, furnitureItem)))
            || (customItem.behaviours.hasBehaviour("furniture") && (playerBreaker == null || canInteractWith(playerBreaker, entity)))) {
            // Null for items that are only vehicles, in which case the permission check and the
            // break event are skipped.
            FurnitureEntity furnitureEntity = (FurnitureEntity) customItem.behaviours.getBehaviour("furniture");
            if (furnitureEntity != null && playerBreaker != null) {
                if (!PermissionChecks.canBreakFurniture(playerBreaker, furnitureEntity.getNamespace()))
                    return;
                // A false result from callEvent ends the break with nothing removed.
                if (!EventRegistrar.callEvent(new FurnitureBreakEvent(playerBreaker, entity, furnitureEntity)))
                    return;
            }

            // One BreakAction is shared by every action run below, so any of them can cancel the
            // break; the type-specific actions run first, then the general furniture break
            // actions, and item displays use the item frame state.
            BreakAction breakAction = new BreakAction(playerBreaker, entity);
            if (entity instanceof ArmorStand)
                customItem.runAction(playerBreaker, EquipState.PLACED_ARMORSTAND_BREAK,
                        (ResultCallback) action -> action.handle(breakAction, customItem, furnitureItem, playerBreaker));
            else if (entity instanceof ItemFrame)
                customItem.runAction(playerBreaker, EquipState.PLACED_ITEMFRAME_BREAK,
                        (ResultCallback) action -> action.handle(breakAction, customItem, furnitureItem, playerBreaker));
            else if (entity instanceof ItemDisplay)
                customItem.runAction(playerBreaker, EquipState.PLACED_ITEMFRAME_BREAK,
                        (ResultCallback) action -> action.handle(breakAction, customItem, furnitureItem, playerBreaker));
            customItem.runAction(playerBreaker, EquipState.PLACED_FURNITURE_BREAK,
                    (ResultCallback) action -> action.handle(breakAction, customItem, furnitureItem, playerBreaker));
            if (breakAction.isCancelled())
                return;

            // Light is cleared only for furniture with a positive light level; vehicles keep the
            // default 0 and clear nothing.
            int lightToPut = 0;
            if (furnitureEntity != null) {
                lightToPut = furnitureEntity.getLightLevel();
                if (furnitureEntity.getSolid())
                    furnitureEntity.removeBarriers(entity);
                // Furniture without dropWhenMined never drops its item, whatever the caller asked.
                if (drop && !furnitureEntity.getDropWhenMined())
                    drop = false;
            }
            if (lightToPut > 0) {
                BlockUtils.clearLight(entity.getLocation().getBlock());
            }

            // Only a single item drops, whatever stack size the entity held.
            furnitureItem.setAmount(1);
            if (drop) {
                NItem nItem = new NItem(furnitureItem);
                // Restores the name kept under IAOrigName and removes the tag, so the dropped item
                // carries its earlier custom name.
                if (nItem.hasKey("IAOrigName")) {
                    nItem.setCustomName(nItem.getString("IAOrigName"));
                    nItem.remove("IAOrigName");
                    nItem.save();
                }

                if(EntityHelper.isItemFrameType(entity.getType())) {
                    Location dropLoc = entity.getLocation().clone();
                    // An item frame facing down drops one block lower, for example at y 63 for a
                    // frame at y 64.
                    if(LocationUtils.directionToFace(dropLoc.getDirection()) == BlockFace.DOWN) {
                        dropLoc.add(0, -1, 0);
                    }
                    LocationFormatter.dropStack(dropLoc, furnitureItem);
                }
                else
                {
                    LocationFormatter.dropStack(entity.getLocation(), furnitureItem);
                }
            }
            entity.remove();
            // The destroy packet, seat removal and playBreak happen only for player breaks; a
            // break with no player just removes the entity.
            if (playerBreaker != null) {
                PacketManager.sendDestroyById(playerBreaker, entity.getEntityId());

                //Empty out the furniture tracker
                SitManager.getInstance().removeSeat(playerBreaker);
                SitManager.getInstance().removeSeatsOf(entity);
                FurnitureItem e = (FurnitureItem) customItem.behaviours.getBehaviour("furniture");
                if (e != null) e.data.playBreak(entity.getLocation());
            }
        }
    }

    /**
     * Returns false when the target is the player, otherwise whether the target is in the player's
     * line of sight.
     */
    public static boolean canInteractWith(Player player, Entity target) {
        if (player == target)
            return false;
        if (target instanceof ItemDisplay) {
            // Item displays are checked through a temporary invisible armor stand spawned at the
            // same location; the finally block removes it even if the check throws.
            ArmorStand tempAs = target.getWorld().spawn(target.getLocation(), ArmorStand.class, as -> {
                as.setVisible(false);
                as.setRemoveWhenFarAway(true);
            });

            try {
                return LocationUtils.isLineOfSight(player, tempAs);
            } finally {
                tempAs.remove();
            }
        } else {
            return LocationUtils.isLineOfSight(player, target);
        }
    }

    /**
     * Stores the claim even when the player is null.
     */
    public void setOwner(Entity entity, @Nullable Player playerBreaker) {
        furnitureOwners.put(entity.getEntityId(), playerBreaker);
    }

    /**
     * False when the entity has no claim or the claim holds this same player object; true when
     * another player, or a null claim against a real player, holds it.
     */
    public boolean isOwnedByOther(Entity entity, @Nullable Player playerBreaker) {
        return furnitureOwners.containsKey(entity.getEntityId()) && furnitureOwners.get(entity.getEntityId()) != playerBreaker;
    }

    public void recordInteraction(Player player) {
        interactTimes.put(player, System.currentTimeMillis());
    }

    /**
     * Tolerance is ping plus 200 ms, never below 200; for example with 50 ms ping an interaction
     * at time 1000 counts until 1249.
     */
    public boolean recentlyInteracted(Player player) {
        if(!interactTimes.containsKey(player))
            return false;
        int tolerance = Math.max(200, player.getPing() + 200);

        return System.currentTimeMillis() - interactTimes.get(player) < tolerance;
    }


    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onEntitiesLoad(EntitiesLoadEvent event) {
        processEntities(event.getEntities());
    }

    /**
     * After the plugin's data loads, every entity in every world is scanned again, covering
     * entities loaded before that data existed.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onItemsAdderLoad(ItemsAdderLoadDataEvent event) {
        for (World world : Bukkit.getWorlds()) {
            processEntities(world.getEntities());
        }
    }

    private void processEntities(@NotNull List<Entity> entities) {
        for (Entity entity : entities) {
            // Only armor stands, item frames and item displays whose custom name is set but hidden
            // are candidates; furniture is tried before vehicles.
            if (!((entity instanceof ArmorStand) || (entity instanceof ItemFrame) || (entity instanceof ItemDisplay)) || entity.isCustomNameVisible() || entity.getCustomName() == null)
                continue;
            if (FurnitureEntity.isFurniture(entity)) {
                FurnitureEntity.restoreFurniture(entity);
            } else if (ArmorStandVehicle.isVehicle(entity)) {
                ArmorStandVehicle.restoreVehicle(entity);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onArmSwing(PlayerAnimationEvent event) {
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING)
            return;
        Player player = event.getPlayer();
        if (player.getGameMode() == GameMode.SPECTATOR)
            return;

        // Same window as recentlyInteracted: ping plus 200 ms with a floor of 200 ms.
        int tolerance = Math.max(200, player.getPing() + 200);

        // Each guard below drops the swing when it follows too closely on another action, so a
        // swing caused by a block break, drop or interaction does not also break furniture.
        if (armSwingTimes.containsKey(player) && System.currentTimeMillis() - armSwingTimes.get(player) < tolerance)
            return;

        if (creativeBreakTimes.containsKey(player) && System.currentTimeMillis() - creativeBreakTimes.get(player) < tolerance)
            return;

        if (interactTimes.containsKey(player) && System.currentTimeMillis() - interactTimes.get(player) < tolerance)
            return;

        if (PlayerActionListener.instance.isRecentDrop(player))
            return;

        // Swings made while any other inventory view than the player's own crafting view or the
        // creative inventory is open are ignored.
        if (player.getOpenInventory().getType() != InventoryType.CRAFTING && player.getOpenInventory().getType() != InventoryType.CREATIVE) {
            return;
        }
        if (PlayerActionListener.instance.isRecentInteract(player)) {
            return;
        }

        Entity furniture = FurnitureItem.getTargetedEntity(player);

        if(furniture != null) {
            if (PlayerActionListener.instance.isAttackingOther(event.getPlayer(), furniture)) {
                return;
            }
            // The swing time is recorded before the claim checks, so further swings within the
            // window are ignored even when this one breaks nothing.
            armSwingTimes.put(player, System.currentTimeMillis());

            // Adventure players cannot break entities that CustomFurniture.byAlreadySpawned
            // recognises.
            if (isOwnedByOther(furniture, player)
                    || (player.getGameMode() == GameMode.ADVENTURE && CustomFurniture.byAlreadySpawned(furniture) != null)
            ) {
                return;
            }

            // Claims the entity now and decides two ticks later; an inventory click in that time
            // cancels the break and frees the claim.
            setOwner(furniture, player);

            SchedulerUtils.runSyncLater(() -> {
                if (PlayerActionListener.instance.isRecentInventoryClick(player)) {
                    furnitureOwners.remove(furniture.getEntityId());
                    return;
                }
                boolean validAttack = true;
                // In survival and adventure, armor stand and item display breaks need the hit
                // tracker to accept the hit; item frames and all creative swings break on the
                // first valid swing.
                if (player.getGameMode() != GameMode.CREATIVE) {
                    if (furniture instanceof ArmorStand) {
                        EntityHitTracker entityHitTracker = throttlers.computeIfAbsent(player, player1 -> new EntityHitTracker(furniture));
                        validAttack = entityHitTracker.registerHit(furniture);
                    } else if(furniture instanceof ItemDisplay) {
                        EntityHitTracker entityHitTracker = throttlers.computeIfAbsent(player, player1 -> new EntityHitTracker(furniture));
                        validAttack = entityHitTracker.registerHit(furniture);
                    }
                }
                if (validAttack) {
                    // The item drops outside creative, and always for vehicles; the owner check is
                    // off because this player already holds the claim, which removeFurnitureWith
                    // then frees.
                    removeFurnitureWith(furniture, event.getPlayer(), player.getGameMode() != GameMode.CREATIVE || ArmorStandVehicle.isVehicle(furniture), false);
                } else {
                    furnitureOwners.remove(furniture.getEntityId());
                }
            }, 2L);
        }

        // Complex furniture is checked separately and can be broken by the same swing that found
        // simple furniture.
        EntityHolder session = ComplexFurnitureBehaviour.getTargetedFurniture(player);
        if(session != null) {
            armSwingTimes.put(player, System.currentTimeMillis());
            if(isOwnedByOther(session.getModeledEntity().getEntity(), player)) {
                return;
            }
            ComplexFurnitureBehaviour.breakFurniture(player, session);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onHangingBreak(HangingBreakByEntityEvent event) {
        // Only creative players removing item frame types are handled here, and nothing drops.
        if (!(event.getRemover() instanceof Player))
            return;
        if (((Player) event.getRemover()).getGameMode() != GameMode.CREATIVE)
            return;
        Entity itemFrame = event.getEntity();
        if(!EntityHelper.isItemFrameType(itemFrame.getType())) {
            return;
        }
        removeFurnitureFor(itemFrame, (Player) event.getRemover(), false);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onCreativeBlockBreak(BlockBreakEvent event) {
        if (EventRegistrar.isCustomBlockBreak(event))
            return;
        Player player = event.getPlayer();
        if (player.getGameMode() != GameMode.CREATIVE)
            return;
        Entity furniture = FurnitureItem.getTargetedEntity(player);
        // Cancelling keeps the block behind the targeted furniture intact; the furniture itself is
        // broken by the arm swing handler.
        if(furniture != null) {
            event.setCancelled(true);
        }
        else {
            // Recorded only when no furniture is targeted, letting onArmSwing ignore the swing
            // that belongs to this block break.
            creativeBreakTimes.put(event.getPlayer(), System.currentTimeMillis());
        }

        EntityHolder session = ComplexFurnitureBehaviour.getTargetedFurniture(player);
        // Complex furniture in view is broken here directly and also protects the block from
        // breaking.
        if(session != null) {
            event.setCancelled(true);
            ComplexFurnitureBehaviour.breakFurniture(player, session);
        }
    }
}
