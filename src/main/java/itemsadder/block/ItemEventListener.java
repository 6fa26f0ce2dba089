/*
 * Routes server events that involve custom items to handlers registered per event class, and keeps
 * per-player item cooldowns together with their on-screen display. Each event method finds the
 * relevant ItemStack, resolves it through the registry to a CustomItem, ignores plain stacks, and
 * calls dispatchEvent, which runs the entries registered under the event's runtime class. Some
 * methods build their own events (a left-click interact, a hit on worn or held items, a kill) and
 * dispatch those instead, so handlers must be registered under those classes. tryUseCooldown,
 * checkCooldown, the cleanup timer and the refresh timer all share the one CooldownTracker.
 * Building a new listener clears the previous instance's cooldowns, unregisters it and takes its
 * place.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockMultiPlaceEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ItemEventListener implements ManagedListener {

    /**
     * Current instance; creating a new listener replaces and unregisters the previous one.
     */
    private static ItemEventListener instance = null;

    /**
     * Null until the first listener is constructed; afterwards it is the most recently constructed
     * one.
     */
    @Nullable
    public static ItemEventListener getInstance() {
        return instance;
    }

    /**
     * Turns ItemStacks into CustomItems and provides the HUD stats used for cooldown displays.
     */
    final ItemRegistry registry;

    /**
     * Contains the registered handlers, keyed by the event class they handle.
     * Note that entries in this class aren't associated to specific custom item type,
     * but instead to general item interaction events.
     */
    public final HashMap<Class<? extends Event>, List<EventHandlerEntry>> handlersByEvent = new HashMap<>();

    /**
     * Shared by tryUseCooldown, checkCooldown, both timers and the quit handler; its maps are
     * plain HashMaps.
     */
    public final CooldownTracker cooldowns = new CooldownTracker();

    public ItemEventListener(Plugin plugin, ItemRegistry registry) {
        // The old instance is cleared and unregistered before this one is stored, so it stops
        // receiving events and its cooldown maps are emptied.
        if (instance != null) {
            instance.cooldowns.clear();
            instance.unregister();
        }
        instance = this;

        this.registry = registry;
        EventRegistrar.register(this, plugin);
        //Initialize a periodic cleanup for the cooldown tracker
        SchedulerUtils.runTimerConsumer(task -> {
            // The removal below goes through the inner iterator, which avoids a
            // ConcurrentModificationException; outer player entries stay even after their inner
            // map is empty.
            for (var entry : cooldowns.cooldownsByPlayer.entrySet()) {
                var iterator = entry.getValue().entrySet().iterator();
                while (iterator.hasNext()) {
                    var next = iterator.next();
                    var timer = next.getValue();
                    var item = timer.item;
                    var startMillis = timer.startTime;
                    // Entries whose item is null are never removed by this sweep.
                    if (item != null) {
                        // Because any single duration suffices, the shortest configured duration
                        // decides. Example: durations 5000 and 60000 with a start 10000 ms ago
                        // gives 10000 > 5000, so the entry is removed at the first check.
                        for (var duration : item.config.cooldowns.entrySet()) {
                            // A single duration exceeded triggers removal, once per entry.
                            if (System.currentTimeMillis() - startMillis > duration.getValue()) {
                                iterator.remove();
                                // The break is required: calling iterator.remove twice for the
                                // same element would throw IllegalStateException.
                                break;
                            }
                        }
                    }
                }
            }
        }, 600 * 20, 1200 * 20);
    }

    /**
     * Does nothing when cooldown bars are disabled or the registry isn't loaded yet; otherwise it
     * starts a repeating refresh at ItemsAdderSettings.cooldownBarsRefreshTicks.
     */
    public void updateCooldowns() {
        if (!ItemsAdderSettings.cooldownBarsEnabled){
            return;
        }
        if (!registry.isLoaded()){
            return;
        }
        SchedulerUtils.runTimerConsumer(task -> {
            if (cooldowns.cooldownsByPlayer.isEmpty()) {
                return;
            }
            for (var entry : cooldowns.cooldownsByPlayer.entrySet()) {
                var itemCooldowns = entry.getValue();
                if (itemCooldowns.isEmpty()) continue;

                // Cooldowns are keyed by UUID, so entries for offline players are skipped here but
                // kept.
                var player = Bukkit.getPlayer(entry.getKey());
                if (player == null || !player.isOnline()) {
                    continue;
                }

                for (var cooldownEntry : itemCooldowns.entrySet()) {
                    var cooldown = cooldownEntry.getValue();
                    // Only displays currently visible are refreshed; hidden ones wait until
                    // tryUseCooldown shows them again.
                    if (!cooldown.isVisible()) continue;
                    var item = cooldown.item;
                    if (item != null && item.hasCooldown()) {
                        // checkCooldown returns false while the item is still cooling, so the
                        // display stays shown during the cooldown and is hidden once the item is
                        // usable. The call also redraws the title, HUD or bossbar and bumps the
                        // counter.
                        cooldown.setDisplayed(!checkCooldown(player, item), player);
                    }
                }
            }
        }, 1, ItemsAdderSettings.cooldownBarsRefreshTicks);
    }

    /**
     * Appends to the list for the entry's event class. Duplicates are kept, so registering an
     * entry twice runs it twice, and entries run in registration order.
     */
    public void registerHandler(EventHandlerEntry handler) {
        List<EventHandlerEntry> handlerEntries = handlersByEvent.getOrDefault(handler.eventType, new ArrayList<>());
        handlerEntries.add(handler);
        handlersByEvent.put(handler.eventType, handlerEntries);
    }

    /**
     * Passes an event to every handler registered for its class.
     * @param event the event to dispatch.
     * @param item the custom item associated to the ItemStack.
     * @param stack the real, unaltered ItemStack.
     */
    void dispatchEvent(Event event, CustomItem item, ItemStack stack) {
        // A null item means the stack isn't custom; the projectile and fishing handlers depend on
        // this check because they don't test it themselves.
        if (item == null) return;
        // Lookup uses the exact runtime class, so handlers registered for a superclass are not run
        // for events of a subclass.
        List<EventHandlerEntry> eventHandlers = handlersByEvent.get(event.getClass());
        if (eventHandlers == null) return;
        for (EventHandlerEntry eventHandler : eventHandlers) {
            // An exception thrown by one executor propagates and stops the handlers after it.
            eventHandler.executor.execute(event, item, stack);
        }
    }

    /**
     * Returns true if the use is allowed and starts a new cooldown when it does. Callers must pass
     * a Player, since the cast throws otherwise. An item with a cooldown but no display config is
     * always refused.
     */
    public boolean tryUseCooldown(final LivingEntity player, final CustomItem customItem) {
        if (!customItem.hasCooldown()) return true;
        var p = (Player) player;
        var displayConfig = customItem.getDisplayConfig();
        if (displayConfig == null) return false;

        // A lambda can't assign a local variable, so the holder records whether the factory ran,
        // which means the entry was just created.
        AtomicBoolean isNew = new AtomicBoolean(false);
        var activeCooldown = CollectionUtils.computeNested(cooldowns.cooldownsByPlayer,
                player.getUniqueId(),
                customItem.numericId, (id) -> {
                    isNew.set(true);
                    return new ActiveDisplay(customItem, registry.entityManager.getStat(p, displayConfig.hudName));
                });

        // A first use is always allowed; after that, use is allowed only once the stored cooldown
        // has expired.
        boolean canUse = isNew.get() || activeCooldown.isExpired();

        if (canUse) {
            // The start time resets only on an allowed use, so refused attempts don't extend the
            // cooldown.
            activeCooldown.resetStartTime();

            //Show the vanilla item cooldown
            if (displayConfig.mode == DisplayMode.VANILLA) {
                // Milliseconds become ticks at 50 ms per tick; for example, 3000 ms gives 60
                // ticks.
                PlayerUtils2.getImpl().setCooldown(p, customItem, (int) (customItem.getCooldownMillis() / 50L));
            }
        }

        // This runs on both allowed and refused attempts, so the TITLE counter starts again and
        // the display is shown again either way.
        activeCooldown.resetCounter();
        activeCooldown.setDisplayed(true, (Player) player);
        return canUse;
    }

    /**
     * Handles chosen display mode when item is on cooldown
     */
    public boolean checkCooldown(final LivingEntity player, final CustomItem customItem) {
        // Returns true when the item is usable and false while it is cooling. While cooling, it
        // also draws the remaining time in the configured mode and increments the counter. It
        // creates the tracker entry if there is none.
        if (!customItem.hasCooldown()) return true;

        var p = (Player) player;
        var displayConfig = customItem.getDisplayConfig();
        if (displayConfig == null) return false;

        var activeCooldown = CollectionUtils.computeNested(cooldowns.cooldownsByPlayer, player.getUniqueId(), customItem.numericId, (id) -> new ActiveDisplay(customItem, registry.entityManager.getStat(p, displayConfig.hudName)));

        boolean canUse = true;

        if (!activeCooldown.isExpired()) {
            //Title mode stops reporting the cooldown after 80 checks
            if (customItem.getDisplayMode() == DisplayMode.TITLE && activeCooldown.counter >= 20 * 4) {
                return true;
            }

            canUse = false;

            //Show the remaining cooldown
            long elapsedMillis = activeCooldown.getElapsedMillis();
            switch (displayConfig.mode) {

                case TITLE -> {
                    // The title is sent only when the remaining whole second changes. It fades in
                    // over 15 ticks only on the first call, stays 25 ticks with no fade-out, which
                    // outlasts the one-second gap until the next title.
                    if (activeCooldown.secondChanged()) {
                        p.sendTitle(
                                " ",
                                Main.langFile.getMessage("please-wait-events-cooldown")
                                        .replace("{interval}", activeCooldown.formatRemaining()),
                                activeCooldown.isFirstCall() ? 15 : 0,
                                20 + 5,
                                0);
                    }
                }

                case HUD -> {
                    // Progress falls linearly from displayConfig.progress toward zero. Example:
                    // progress 10, cooldown 5000 ms and 2000 ms elapsed gives 10 - 20000 / 5000 =
                    // 6.
                    activeCooldown.updateProgress(displayConfig.progress - (float)(elapsedMillis * displayConfig.progress) / customItem.getCooldownMillis(), p);
                }

                case BOSSBAR -> {
                    // Fraction remaining, from 1 down to 0. Example: 1500 ms elapsed of 6000 gives
                    // 0.75. Bukkit's setProgress accepts only values from 0 to 1.
                    float progress = 1f - (float) elapsedMillis / customItem.getCooldownMillis();
                    // Each player gets one bar, reused by all of their items. It is created on
                    // first need with the language-file title and the configured colour and style,
                    // and it is forgotten only when the player quits.
                    var bossBar = cooldowns.bossBarsByPlayer.computeIfAbsent(p, (unused) -> {
                        // If there is no bossBar for the player, create a new one
                        final var bar = Bukkit.createBossBar(Main.langFile.getMessage("cooldown-bossbar-title"), displayConfig.getBarColor(), displayConfig.getBarStyle());
                        bar.setProgress(progress);
                        bar.addPlayer(p);
                        return bar;
                    });
                    bossBar.setProgress(progress);
                }
            }

            // Counts blocked checks; only the TITLE limit above reads it.
            activeCooldown.incrementCounter();
        }

        return canUse;
    }

    /**
     * Whether using the interacted block is denied, for actions that target a block.
     */
    private boolean isInteractBlockDenied(PlayerInteractEvent event) {
        // Air clicks never count as block-denied. Every other action, PHYSICAL included, counts as
        // denied when the interacted-block result is DENY.
        return event.useInteractedBlock() == Event.Result.DENY && event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.LEFT_CLICK_AIR;
    }

    private boolean isInteractItemDenied(PlayerInteractEvent event) {
        // For block clicks both the block use and the item use must be denied; a denied block with
        // an allowed item still dispatches. For air clicks a denied item use is enough.
        return (isInteractBlockDenied(event) || event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_AIR)
                && event.useItemInHand() == Event.Result.DENY;
    }

    //Misc events
    @EventHandler(priority = EventPriority.HIGHEST)
    void onPlayerInteract(PlayerInteractEvent event) {
        // There is no ignoreCancelled here, because Bukkit fires air clicks already cancelled; the
        // decision rests on the use results instead.
        if (isInteractItemDenied(event)) return;
        ItemStack usedItem = event.getItem();
        var item = registry.getCustomItem(usedItem);
        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onPlayerAnimation(PlayerAnimationEvent event) {
        // Only arm swings count, and swings during a busy state or just after a left click or an
        // attack are skipped, so those actions aren't dispatched a second time from here.
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) return;
        if (PlayerActionListener.instance.isBusy(event.getPlayer())) return;
        if (PlayerActionListener.instance.isRecentLeftClick(event.getPlayer())) return;
        if (PlayerActionListener.instance.isRecentAttack(event.getPlayer())) return;
        ItemStack usedItem = event.getPlayer().getItemInHand();
        var item = registry.getCustomItem(usedItem);

        if (item == null) {
            return;
        }

        // Traces up to 6.2 blocks and continues only when an entity is hit at least 3.3 blocks
        // away. Example: an entity at 4 blocks is dispatched, one at 2 blocks is skipped, and a
        // miss returns.
        var rayTrace = new PlayerRayTrace(event.getPlayer(), 6.2);
        if (rayTrace.trace(TraceTarget.ENTITY) && rayTrace.hasHit()) {
            if (rayTrace.getHitEntity().getLocation().distance(event.getPlayer().getLocation()) < 3.3) return;
        } else {
            return;
        }

        // The built interact event is not fired through Bukkit; only handlers registered for
        // PlayerInteractEvent receive it, and its clicked block is null.
        dispatchEvent(
                new PlayerInteractEvent(event.getPlayer(),
                        org.bukkit.event.block.Action.LEFT_CLICK_AIR, event.getPlayer().getItemInHand(), null,
                        event.getPlayer().getFacing()), item, usedItem);
    }

    @EventHandler(ignoreCancelled = true)
    void onEditBook(PlayerEditBookEvent event) {
        // Bukkit reports slot -1 when the book is held in the off hand.
        ItemStack usedItem = event.getSlot() == -1 ?
                event.getPlayer().getInventory().getItemInOffHand() :
                event.getPlayer().getInventory().getItem(event.getSlot());
        var item = registry.getCustomItem(usedItem);

        //If it's not a custom item, there's nothing to handle
        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    @EventHandler(ignoreCancelled = true)
    void onShootBow(EntityShootBowEvent event) {
        // Only bows shot by players are handled.
        if (event.getEntity().getType() != EntityType.PLAYER) return;
        ItemStack usedItem = event.getBow();
        // Only custom items of the BowItem type are matched.
        var item = registry.getCustomItemOf(BowItem.class, usedItem);

        //If it's not a custom item, there's nothing to handle
        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    @EventHandler(ignoreCancelled = true)
    void onItemUse(LivingEntityEquipEvent event) {
        // Uses the newly equipped stack, not the one it replaced.
        ItemStack usedItem = event.getNewItem();
        var item = registry.getCustomItem(usedItem);

        //If it's not a custom item, there's nothing to handle
        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    @EventHandler(ignoreCancelled = true)
    void onProjectileLaunch(ProjectileLaunchEvent event) {
        //Dont handle non player projectiles.
        if (!(event.getEntity().getShooter() instanceof Player)) return;

        // Item represented by the projectile
        var arrowItem = ItemUtils.getProjectileItem(event.getEntity());

        // Projectiles that carry no item are skipped; a stack that isn't custom is filtered later
        // by dispatchEvent.
        if (arrowItem == null) return;

        var customItem = registry.getCustomItem(arrowItem);

        dispatchEvent(event, customItem, arrowItem);
    }

    @EventHandler(ignoreCancelled = true)
    void onFish(PlayerFishEvent event) {
        // The registry returns the custom rod in hand, or null if there is none; it is then
        // resolved to its CustomItem again for dispatch.
        ItemStack fishingRod = registry.getCustomItemInHand(event.getPlayer(), Material.FISHING_ROD);

        if (fishingRod == null) return;

        dispatchEvent(event, registry.getCustomItem(fishingRod), fishingRod);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    void onItemConsume(PlayerItemConsumeEvent event) {
        ItemStack consumedItem = event.getItem();
        var item = registry.getCustomItem(consumedItem);

        //If it's not a custom item, there's nothing to handle
        if (item == null) return;

        dispatchEvent(event, item, consumedItem);
    }

    @EventHandler(ignoreCancelled = true)
    void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (EventRegistrar.isCustomFoodChange(event)) return;
        // Bukkit reports no item for food changes that don't come from eating.
        if (event.getItem() == null) return;
        ItemStack usedItem = event.getItem();
        var item = registry.getCustomItem(usedItem);
        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    //Combat events
    @EventHandler(ignoreCancelled = true)
    void onEntityDamage(EntityDamageByEntityEvent event) {
        if (EventRegistrar.isCustomDamage(event)) return;

        //Try and run event if player was the attacker
        if (event.getDamager() instanceof Player attacker) {
            // Only the attacker's main-hand item counts.
            final ItemStack usedItem = attacker.getInventory().getItemInMainHand();
            var attackerWeapon = registry.getCustomItem(usedItem);
            if (attackerWeapon != null) {
                dispatchEvent(event, attackerWeapon, usedItem);
            }
        }

        //Iterate over all of player's equipment items and apply dispatchEvent to the ones that are custom items
        if (event.getEntity() instanceof Player victim) {
            // Each custom armour piece gets its own dispatch, with the boolean set to true; the
            // held items below use false. Handlers are matched by the class that create returns.
            for (EquipmentSlot slot : ItemUtils.armorSlots) {
                ItemStack equipped = victim.getInventory().getItem(slot);
                var item = registry.getCustomItem(equipped);
                if (item != null) {
                    dispatchEvent(PlayerEntityHandEvent.create(victim, event.getDamager(), true, slot), item, equipped);
                }

            }

            //Run events for the items the victim holds in each hand
            var itemInMainHand = victim.getInventory().getItemInMainHand();
            var usedMainHand = registry.getCustomItem(itemInMainHand);
            if (usedMainHand != null) {
                dispatchEvent(PlayerEntityHandEvent.create(victim, event.getDamager(), false, EquipmentSlot.HAND), usedMainHand, itemInMainHand);
            }
            var itemInOffHand = victim.getInventory().getItemInOffHand();
            var usedOffHand = registry.getCustomItem(itemInOffHand);
            if (usedOffHand != null) {
                dispatchEvent(PlayerEntityHandEvent.create(victim, event.getDamager(), false, EquipmentSlot.OFF_HAND), usedOffHand, itemInOffHand);
            }
        }
    }

    //Entity specific events
    @EventHandler(ignoreCancelled = true)
    void onInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();

        // Any hand other than HAND falls to the off hand.
        ItemStack usedItem = event.getHand() == EquipmentSlot.HAND ?
                player.getInventory().getItemInMainHand() :
                player.getInventory().getItemInOffHand();

        var item = registry.getCustomItem(usedItem);

        if (item == null) {
            return;
        }
        dispatchEvent(event, item, usedItem);
    }

    //Block breaking event
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    void onBlockBreak(BlockBreakEvent event) {
        if (EventRegistrar.isCustomBlockBreak(event)) {
            return;
        }
        // Creative-mode breaks never reach handlers.
        if (event.getPlayer().getGameMode() == GameMode.CREATIVE) {
            return;
        }
        ItemStack usedItem = event.getPlayer().getInventory().getItemInMainHand();
        var item = registry.getCustomItem(usedItem);
        if (item == null) {
            return;
        }

        dispatchEvent(event, item, usedItem);
    }

    //Item drop event
    @EventHandler(ignoreCancelled = true)
    void onItemDrop(PlayerDropItemEvent event) {
        ItemStack dropped = event.getItemDrop().getItemStack();
        var item = registry.getCustomItem(dropped);
        if (item == null) return;

        dispatchEvent(event, item, dropped);
    }

    @EventHandler(ignoreCancelled = true)
    void onItemEntityEvent(HeldItemCheckEvent event) {
        ItemStack usedItem = event.getItemStack();
        var item = registry.getCustomItem(usedItem);

        if (item == null) return;

        // Dispatch goes through SchedulerUtils.runSync instead of running inline.
        SchedulerUtils.runSync(() -> {
            dispatchEvent(event, item, usedItem);
        });
    }

    @EventHandler(ignoreCancelled = true)
    void onItemPickup(PlayerPickupItemEvent event) {
        ItemStack usedItem = event.getItem().getItemStack();
        var item = registry.getCustomItem(usedItem);
        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    void onBlockPlace(BlockPlaceEvent event) {
        // Placements the server has refused to build are ignored.
        if (!event.canBuild()) {
            return;
        }

        if (EventRegistrar.isCustomBlockPlace(event)) {
            return;
        }

        ItemStack usedItem = event.getItemInHand();
        var item = registry.getCustomItem(usedItem);
        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    void onBlockMultiPlace(BlockMultiPlaceEvent event) {
        // This handler has no ignoreCancelled, so the cancelled check is done by hand.
        if (event.isCancelled() || !event.canBuild()) {
            return;
        }
        ItemStack usedItem = event.getItemInHand();
        var item = registry.getCustomItem(usedItem);
        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    //Item moving around in inventory events
    @EventHandler
    void onInventoryClick(InventoryClickEvent event) {
        CustomItem eventTarget;
        ItemStack eventItem;

        //Use the clicked item if there is one, otherwise the cursor item
        if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR) {
            eventTarget = registry.getCustomItem(event.getCurrentItem());
            eventItem = event.getCurrentItem();
        } else {
            eventTarget = registry.getCustomItem(event.getCursor());
            eventItem = event.getCursor();
        }

        //If it's not a custom item, there's nothing to handle
        if (eventTarget == null) return;

        dispatchEvent(event, eventTarget, eventItem);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onBucketEmpty(PlayerBucketEmptyEvent event) {
        ItemStack dropped = null;

        // Only water buckets are considered, and the main hand takes precedence. When neither hand
        // holds one, the lookup gets null.
        if (event.getPlayer().getInventory().getItemInMainHand().getType() == Material.WATER_BUCKET) {
            dropped = event.getPlayer().getInventory().getItemInMainHand();
        } else if (event.getPlayer().getInventory().getItemInOffHand().getType() == Material.WATER_BUCKET) {
            dropped = event.getPlayer().getInventory().getItemInOffHand();
        }

        var item = registry.getCustomItem(dropped);

        if (item == null) return;

        dispatchEvent(event, item, dropped);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onBucketFill(PlayerBucketFillEvent event) {
        ItemStack usedItem = null;

        // Only empty buckets are considered, with the main hand checked first.
        if (event.getPlayer().getInventory().getItemInMainHand().getType() == Material.BUCKET) {
            usedItem = event.getPlayer().getInventory().getItemInMainHand();
        } else if (event.getPlayer().getInventory().getItemInOffHand().getType() == Material.BUCKET) {
            usedItem = event.getPlayer().getInventory().getItemInOffHand();
        }
        var item = registry.getCustomItem(usedItem);

        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    void onItemBreak(PlayerItemBreakEvent event) {
        ItemStack usedItem = event.getBrokenItem();
        var item = registry.getCustomItem(usedItem);

        if (item == null) return;

        dispatchEvent(event, item, usedItem);
    }

    //Entity death event
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    void onEntityDeath(EntityDeathEvent event) {
        // Only kills with a known killer, where the last damage came from a direct or sweep melee
        // attack, are dispatched. The built PlayerEntityEvent carries the killer's held item.
        if (event.getEntity().getKiller() != null &&
                event.getEntity().getLastDamageCause() != null &&
                (event.getEntity().getLastDamageCause().getCause() == EntityDamageEvent.DamageCause.ENTITY_SWEEP_ATTACK
                        || event.getEntity().getLastDamageCause().getCause() == EntityDamageEvent.DamageCause.ENTITY_ATTACK)
        ) {
            Player killer = event.getEntity().getKiller();
            ItemStack usedItem = killer.getItemInHand();
            var item = registry.getCustomItem(usedItem);
            if (item == null) return;
            dispatchEvent(new PlayerEntityEvent(killer, event.getEntity()), item, usedItem);
        }
    }

    //Forget the player's cooldown bossbar
    @EventHandler(priority = EventPriority.MONITOR)
    void onPlayerQuit(PlayerQuitEvent event) {
        // Only the bossbar entry is dropped; cooldowns are keyed by UUID and remain, so they still
        // apply after the player reconnects, and a new bar is created on the next check.
        cooldowns.removeBossBar(event.getPlayer());
    }
}
