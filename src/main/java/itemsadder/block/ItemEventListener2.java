/*
 * Connects custom items to server events by turning each event into one or more EquipState
 * triggers on the item involved. Events reach it by two paths. The constructor registers
 * per-event-class handlers with the registry's item event listener, and these are called back with
 * the event, the matched CustomItem and its stack. The @EventHandler methods receive Bukkit events
 * directly and look up the custom item themselves through ItemRegistry. The EquipmentHandler field
 * is shared state: enable() starts it only when Config.equipmentTriggered is set, unregister()
 * stops it, and inventory clicks ask it to refresh.
 */
package itemsadder.block;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ItemEventListener2 implements ManagedListener {
    /**
     * Owned by this listener for its whole life; onInventoryClick schedules refreshes on it, and
     * enable()/unregister() start and stop it.
     */
    public EquipmentHandler inventoryManager = new EquipmentHandler();

    public ItemEventListener2(Plugin owner, ItemRegistry registry) {
        // Registers this instance's @EventHandler methods with the owning plugin through
        // EventRegistrar; the registry handlers below are a separate path that casts the generic
        // event back to its class before delegating.
        EventRegistrar.register(this, owner);

        // Handlers per event class
        registry.itemEventListener.registerHandler(new EventHandlerEntry(EntityDamageByEntityEvent.class, (event, customItem, stack) -> onDamageByEntity((EntityDamageByEntityEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerEntityHandEvent.class, (event, customItem, stack) -> onEquipmentDamaged((PlayerEntityHandEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerEntityEvent.class, (event, customItem, stack) -> onEntityKill((PlayerEntityEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerInteractEntityEvent.class, (event, customItem, stack) -> onInteractEntity((PlayerInteractEntityEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerInteractEvent.class, (event, customItem, stack) -> onInteract((PlayerInteractEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(BlockBreakEvent.class, (event, customItem, stack) -> onBlockBreak((BlockBreakEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerDropItemEvent.class, (event, customItem, stack) -> onDropItem((PlayerDropItemEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(HeldItemCheckEvent.class, (event, customItem, stack) -> onUnheld((HeldItemCheckEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerPickupItemEvent.class, (event, customItem, stack) -> onPickupItem((PlayerPickupItemEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerBucketEmptyEvent.class, (event, customItem, stack) -> onBucketEmpty((PlayerBucketEmptyEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerBucketFillEvent.class, (event, customItem, stack) -> onBucketFill((PlayerBucketFillEvent) event, customItem, stack)));
        registry.itemEventListener.registerHandler(new EventHandlerEntry(PlayerItemBreakEvent.class, (event, customItem, stack) -> onItemBreak((PlayerItemBreakEvent) event, customItem, stack)));
    }

    public void enable() {
        // Equipment tracking is opt-in, so with the flag off only the direct and
        // registry-dispatched handlers run, never the refresh work.
        if (Config.equipmentTriggered) inventoryManager.register();
    }

    @Override
    public void unregister() {
        // Runs the default unregistration first, then stops inventoryManager whether or not
        // enable() ever registered it.
        ManagedListener.super.unregister();
        inventoryManager.unregister();
    }

    @Cooldown
    private void onDamageByEntity(EntityDamageByEntityEvent event, CustomItem item, ItemStack stack) {
        // Only living damagers can carry a trigger, so projectiles and other non-living damagers
        // are ignored.
        if (!(event.getDamager() instanceof LivingEntity)) return;
        // Returns when EventRegistrar reports a recursive call, so no ATTACK trigger runs for that
        // event.
        if (EventRegistrar.isRecursiveCall()) return;
        item.runTrigger((LivingEntity) event.getDamager(), EquipState.ATTACK,
                st -> st.handle(event, item, stack)
        );
    }

    @Cooldown
    private void onEquipmentDamaged(PlayerEntityHandEvent eventArg, CustomItem item, ItemStack stack) {
        // The mainHand flag is tested before the slot, so when it is set the armor trigger fires
        // and the slot is never consulted; a slot other than HAND or OFF_HAND with the flag unset
        // fires nothing.
        if (eventArg.mainHand) {
            EquipState.EQUIPPED_ARMOR_ITEM_PLAYER_DAMAGED_BY_ENTITY.fire(eventArg, item, stack);
        } else if (eventArg.slot == EquipmentSlot.HAND) {
            EquipState.HOLDING_ITEM_PLAYER_DAMAGED_BY_ENTITY.fire(eventArg, item, stack);
        } else if (eventArg.slot == EquipmentSlot.OFF_HAND) {
            EquipState.HOLDING_ITEM_OFFHAND_PLAYER_DAMAGED_BY_ENTITY.fire(eventArg, item, stack);
        }
    }

    @Cooldown
    private void onEntityKill(PlayerEntityEvent eventArg, CustomItem item, ItemStack stack) {
        // The kill trigger is run for the player stored on the event object, not taken from a
        // Bukkit getter.
        item.runTrigger(eventArg.player, EquipState.KILL,
                st -> st.handle(eventArg, item, stack)
        );
    }

    @Cooldown
    private void onInteractEntity(PlayerInteractEntityEvent event, CustomItem item, ItemStack stack) {
        // INTERACT_ENTITY runs for every right-clicked entity before the item frame checks below.
        item.runTrigger(event.getPlayer(), EquipState.INTERACT_ENTITY,
                st -> st.handle(event, item, stack)
        );

        Entity entity = event.getRightClicked();
        if (EntityHelper.isItemFrameType(entity.getType())) {
            // Only an empty frame counts as receiving the item; a frame that already holds
            // something gets the INTERACT_ENTITY trigger alone.
            if (((org.bukkit.entity.ItemFrame) entity).getItem().getType().isAir()) {
                item.runTrigger(event.getPlayer(), EquipState.ITEM_FRAME_PUT_ITEM,
                        st -> st.handle(event, item, stack)
                );

                // Putting the item in a frame takes it out of the hand, so both the main-hand and
                // off-hand unheld triggers follow the put trigger, in that order.
                item.runTrigger(event.getPlayer(), EquipState.UNHELD,
                        st -> st.handle(event, item, stack)
                );

                item.runTrigger(event.getPlayer(), EquipState.UNHELD_OFFHAND,
                        st -> st.handle(event, item, stack)
                );
            }
        }
    }

    @Cooldown
    private void onInteract(PlayerInteractEvent event, CustomItem item, ItemStack stack) {
        Player player = event.getPlayer();

        // Each click fires a general trigger first and then a hand-specific one. For example, a
        // sneaking left click with the main hand runs INTERACT_LEFT_SHIFT then
        // INTERACT_MAINHAND_LEFT_SHIFT. Any hand other than HAND, including none, takes the
        // off-hand branch, and actions that are neither left nor right clicks fire nothing.
        if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
            if (player.isSneaking()) {
                item.runInteractTrigger(EquipState.INTERACT_LEFT_SHIFT, event, stack);
                if (event.getHand() == EquipmentSlot.HAND) {
                    item.runInteractTrigger(EquipState.INTERACT_MAINHAND_LEFT_SHIFT, event, stack);
                } else {
                    item.runInteractTrigger(EquipState.INTERACT_OFFHAND_LEFT_SHIFT, event, stack);
                }
            } else {
                item.runInteractTrigger(EquipState.INTERACT_LEFT, event, stack);
                if (event.getHand() == EquipmentSlot.HAND) {
                    item.runInteractTrigger(EquipState.INTERACT_MAINHAND_LEFT, event, stack);
                } else {
                    item.runInteractTrigger(EquipState.INTERACT_OFFHAND_LEFT, event, stack);
                }
            }
        } else if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // Skip interactable blocks, except note blocks
            if (event.getClickedBlock() != null && event.getClickedBlock().getType() != Material.AIR) {
                // Returning here skips every right-click trigger, general and hand-specific;
                // clicks on air or with no clicked block always pass through.
                if (BlockHelper.isPlainInteractable(event.getClickedBlock()) && event.getClickedBlock().getType() != Material.NOTE_BLOCK)
                    return;
            }

            if (player.isSneaking()) {
                item.runInteractTrigger(EquipState.INTERACT_RIGHT_SHIFT, event, stack);
                if (event.getHand() == EquipmentSlot.HAND) {
                    item.runInteractTrigger(EquipState.INTERACT_MAINHAND_RIGHT_SHIFT, event, stack);
                } else {
                    item.runInteractTrigger(EquipState.INTERACT_OFFHAND_RIGHT_SHIFT, event, stack);
                }
            } else {
                item.runInteractTrigger(EquipState.INTERACT_RIGHT, event, stack);
                if (event.getHand() == EquipmentSlot.HAND) {
                    item.runInteractTrigger(EquipState.INTERACT_MAINHAND_RIGHT, event, stack);
                } else {
                    item.runInteractTrigger(EquipState.INTERACT_OFFHAND_RIGHT, event, stack);
                }
            }
        }
    }

    @Cooldown
    private void onBlockBreak(BlockBreakEvent event, CustomItem item, ItemStack stack) {
        // A blocked stack stops the break itself, and no BLOCK_BREAK trigger runs.
        if (CustomItem.isUsageBlocked(stack)) {
            event.setCancelled(true);
        } else {
            item.runTrigger(event.getPlayer(), EquipState.BLOCK_BREAK,
                    st -> st.handle(event, item, stack)
            );
        }
    }

    @Cooldown
    private void onDropItem(PlayerDropItemEvent event, CustomItem item, ItemStack stack) {
        item.runTrigger(event.getPlayer(), EquipState.DROP,
                st -> st.handle(event, item, stack)
        );

        // Runs after the DROP trigger, so the dropped entity is given the stack this handler
        // received.
        event.getItemDrop().setItemStack(stack);

        // Name display and glow apply only to the dropped entity, after its stack has been set, so
        // the custom name is read from that same stack's display name.
        if (item.isNameVisibleOnDrop()) {
            event.getItemDrop().setCustomNameVisible(true);
            event.getItemDrop().setCustomName(stack.getItemMeta().getDisplayName());
        }

        // Glow is applied only when the item defines a color; a null color leaves the dropped
        // entity unchanged.
        if (item.getGlowColor() != null) {
            dev.lone.itemsadder.Core.OtherPlugins.Glow.set(event.getItemDrop(), item.getGlowColor());
        }
    }

    @Cooldown
    private void onUnheld(HeldItemCheckEvent eventArg, CustomItem item, ItemStack stack) {
        // Fired when the registry dispatches a HeldItemCheckEvent for this item.
        item.runTrigger(eventArg.getPlayer(), EquipState.UNHELD,
                st -> st.handle(eventArg, item, stack)
        );
    }

    @Cooldown
    private void onPickupItem(PlayerPickupItemEvent event, CustomItem item, ItemStack stack) {
        // PICKUP always runs; HELD is added only when ItemUtils reports the picked-up item landing
        // in the held slot.
        item.runTrigger(event.getPlayer(), EquipState.PICKUP,
                st -> st.handle(event, item, stack)
        );

        if (ItemUtils.isPickupInHeldSlot(event)) {
            item.runTrigger(event.getPlayer(), EquipState.HELD,
                    st -> st.handle(event, item, stack)
            );
        }

        // Runs after both triggers, so the item entity is given the stack this handler received.
        event.getItem().setItemStack(stack);
    }

    @Cooldown
    private void onBucketEmpty(PlayerBucketEmptyEvent eventArg, CustomItem item, ItemStack stack) {
        item.runTrigger(eventArg.getPlayer(), EquipState.BUCKET_EMPTY,
                st -> st.handle(eventArg, item, stack)
        );
    }

    @Cooldown
    private void onBucketFill(PlayerBucketFillEvent eventArg, CustomItem item, ItemStack stack) {
        item.runTrigger(eventArg.getPlayer(), EquipState.BUCKET_FILL,
                st -> st.handle(eventArg, item, stack)
        );
    }

    @Cooldown
    private void onItemBreak(PlayerItemBreakEvent eventArg, CustomItem item, ItemStack stack) {
        // A breaking item leaves the hand, so UNHELD is run before ITEM_BREAK.
        item.runTrigger(eventArg.getPlayer(), EquipState.UNHELD,
                st -> st.handle(eventArg, item, stack)
        );

        item.runTrigger(eventArg.getPlayer(), EquipState.ITEM_BREAK,
                st -> st.handle(eventArg, item, stack)
        );
    }


    /**
     * At MONITOR priority this runs after other handlers have had their say, and ignoreCancelled
     * skips damage that is already cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onItemDamage(PlayerItemDamageEvent eventArg) {
        ItemStack item = eventArg.getItem();

        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(item);
        // Vanilla items are left to normal durability handling.
        if (customItem == null) {
            return;
        }

        if (!customItem.canBreak()) {
            // Keeps the item at zero durability instead of letting it break
            int durability = CustomItem.getDurability(item);
            // Durability 3 and damage 5 give -2, so the damage is cancelled and durability is set
            // to 0; durability 10 and damage 3 give 7, so the damage goes through unchanged.
            if (durability - eventArg.getDamage() <= 0) {
                eventArg.setCancelled(true);
                CustomItem.setDurability(item, 0);
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onInventoryClick(InventoryClickEvent eventArg) {
        // Clicks that move nothing trigger neither the refresh nor the stacking fix.
        if (eventArg.getAction() == InventoryAction.NOTHING) return;

        // Only plain left and right clicks continue; shift, number-key and other click types
        // return here.
        if (eventArg.getClick() != ClickType.LEFT && eventArg.getClick() != ClickType.RIGHT) return;
        // Refresh is scheduled only for quickbar slots, armor slots or raw slot index 40; clicks
        // elsewhere skip it but still reach the stacking fix.
        if (eventArg.getSlotType() == InventoryType.SlotType.QUICKBAR || eventArg.getSlotType() == InventoryType.SlotType.ARMOR || eventArg.getSlot() == 40) {
            inventoryManager.scheduleRefresh((Player) eventArg.getWhoClicked());
        }

        // Stacking correction is a separate setting and runs for any qualifying click, whatever
        // the slot.
        if (ItemsAdderSettings.fixUnstackableItemsOnClick)
            ItemConfigSyncListener.handleStacking(eventArg);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    private void onSwapHandItems(PlayerSwapHandItemsEvent eventArg) {
        // Bukkit gives the items as they will be after the swap, so mainHand is the item arriving
        // in the main hand from the off hand.
        ItemStack mainHand = eventArg.getMainHandItem();
        ItemStack offHand = eventArg.getOffHandItem();

        CustomItem customItemMainHand = ItemRegistry.getInstance().getCustomItem(mainHand);
        CustomItem customItemOffhand = ItemRegistry.getInstance().getCustomItem(offHand);

        // The item moving into the main hand first leaves the off hand and then becomes held, in
        // that order.
        if (customItemMainHand != null) {
            customItemMainHand.runTrigger(eventArg.getPlayer(), EquipState.UNHELD_OFFHAND,
                    st -> st.handle(eventArg, customItemMainHand, mainHand)
            );

            customItemMainHand.runTrigger(eventArg.getPlayer(), EquipState.HELD,
                    st -> st.handle(eventArg, customItemMainHand, mainHand)
            );
        }
        // The item moving into the off hand first stops being held in the main hand and then
        // becomes held in the off hand.
        if (customItemOffhand != null) {
            customItemOffhand.runTrigger(eventArg.getPlayer(), EquipState.UNHELD,
                    st -> st.handle(eventArg, customItemOffhand, offHand)
            );

            customItemOffhand.runTrigger(eventArg.getPlayer(), EquipState.HELD_OFFHAND,
                    st -> st.handle(eventArg, customItemOffhand, offHand)
            );
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    private void onItemHeld(PlayerItemHeldEvent eventArg) {
        // Both items are read by slot index from the inventory, so the lookups don't depend on
        // whether the hotbar change has been applied yet.
        ItemStack oldItemHeld = eventArg.getPlayer().getInventory().getItem(eventArg.getPreviousSlot());
        ItemStack newItemHeld = eventArg.getPlayer().getInventory().getItem(eventArg.getNewSlot());

        CustomItem oldCustomItem = ItemRegistry.getInstance().getCustomItem(oldItemHeld);
        CustomItem newCustomItem = ItemRegistry.getInstance().getCustomItem(newItemHeld);

        // UNHELD for the old item is fired before HELD for the new one; either side is skipped
        // when its slot holds no custom item.
        if (oldCustomItem != null) {
            EquipState.UNHELD.fireForPlayer(eventArg, oldCustomItem, oldItemHeld, eventArg.getPlayer());
        }

        if (newCustomItem != null) {
            EquipState.HELD.fireForPlayer(eventArg, newCustomItem, newItemHeld, eventArg.getPlayer());
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    private void onItemFrameAttack(EntityDamageByEntityEvent eventArg) {
        Entity entity = eventArg.getEntity();
        // Two checks in sequence: a living damager is needed for the later cast, and then only
        // players go on.
        if (!(eventArg.getDamager() instanceof LivingEntity)) return;

        if (eventArg.getDamager().getType() != EntityType.PLAYER) return;
        // A blocked main-hand item cancels the whole damage event, for any damaged entity, not
        // just frames.
        if (CustomItem.isUsageBlocked(((Player) eventArg.getDamager()).getInventory().getItemInMainHand())) {
            eventArg.setCancelled(true);
            return;
        }

        if (EntityHelper.isItemFrameType(entity.getType())) {
            ItemStack item = ((org.bukkit.entity.ItemFrame) entity).getItem();
            // isCustomItem is checked first, yet the registry lookup can still return null, which
            // ends the handler without a trigger.
            if (CustomItem.isCustomItem(item)) {
                CustomItem customItem = ItemRegistry.getInstance().getCustomItem(item);
                if (customItem == null) {
                    return;
                }
                customItem.runTrigger((LivingEntity) eventArg.getDamager(), EquipState.ITEM_FRAME_REMOVE_ITEM,
                        st -> st.handle(eventArg, customItem, item)
                );
            }
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    private void onArmorStandManipulate(PlayerArmorStandManipulateEvent eventArg) {
        ItemStack playerItem = eventArg.getPlayerItem();
        ItemStack armorStandItem = eventArg.getArmorStandItem();

        // The player's item goes onto the stand and the stand's item comes off, so the put and
        // remove cases are handled separately; either is skipped when its stack is not a custom
        // item.
        handleArmorStand(eventArg, playerItem, EquipState.ARMOR_STAND_PUT_ITEM, true);
        handleArmorStand(eventArg, armorStandItem, EquipState.ARMOR_STAND_REMOVE_ITEM, false);
    }

    /**
     * Runs the given put or remove trigger and then, only when equipment tracking is enabled, the
     * matching held-state triggers.
     */
    private void handleArmorStand(PlayerArmorStandManipulateEvent eventArg, ItemStack item, EquipState type, boolean put) {
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(item);
        if (customItem == null) {
            return;
        }

        customItem.runTrigger(eventArg.getPlayer(), type,
                st -> st.handle(eventArg, customItem, item)
        );

        // With equipment tracking off, only the put or remove trigger fires.
        if (Config.equipmentTriggered) {
            // Putting an item on the stand takes it from the player, so both unheld triggers fire;
            // removing one gives it to the player, so only HELD fires.
            if (put) {
                customItem.runTrigger(eventArg.getPlayer(), EquipState.UNHELD,
                        st -> st.handle(eventArg, customItem, item)
                );
                customItem.runTrigger(eventArg.getPlayer(), EquipState.UNHELD_OFFHAND,
                        st -> st.handle(eventArg, customItem, item)
                );
            } else {
                customItem.runTrigger(eventArg.getPlayer(), EquipState.HELD,
                        st -> st.handle(eventArg, customItem, item)
                );
            }
        }
    }
}
