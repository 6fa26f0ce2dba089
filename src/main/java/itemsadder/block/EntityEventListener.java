/*
 * Connects server and packet events to the renderer state kept by EntityManager. Chunk, world and
 * plugin-data loads restore renderers, while chunk and world unloads remove them. Damage, death,
 * interaction and combustion events on modeled entities are forwarded to their ModeledEntity,
 * which may cancel them or play effects. Player events such as quit, teleport, world change,
 * game-mode change and sneaking dismount players or stop their emotes, and inventory changes
 * refresh a player's equipment bones. register must be called once to hook up both Bukkit
 * listeners and the packet adapters.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import dev.lone.itemsadder.Core.OtherPlugins.Citizens.CitizensHook;
import dev.lone.itemsadder.Core.OtherPlugins.MythicMobs.MythicMobsHook;
import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.CustomEntityDeathEvent;
import dev.lone.itemsadder.api.Events.ItemsAdderLoadDataEvent;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.event.entity.EntityCombustByEntityEvent;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityPortalExitEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.world.ChunkEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.Plugin;

public class EntityEventListener implements Listener {
    /**
     * The steer-vehicle adapter is added only when Version reports the server is older than
     * 1.21.3; all other adapters are added on every version.
     */
    public void register(Plugin plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        Bukkit.getPluginManager().registerEvents(new EntitiesLoadListener(), plugin);
        PacketManager.addListener(new UseEntityPacketAdapter());
        if (Version.isOlderThan(Version.v1_21_3)) {
            PacketManager.addListener(new SteerVehiclePacketAdapter());
        }
        PacketManager.addListener(new MountPacketAdapter());
        PacketManager.addListener(new HiddenSlotPacketAdapter());
        PacketManager.addListener(new RespawnPacketAdapter());
    }

    /**
     * Does nothing for players without a renderer. The condition passed to runLaterIf is false
     * exactly when delay is 0, so callers using 0 get a different path from those that ask for a
     * delay of 2 or 5 ticks.
     */
    private static void refreshPlayerDelayed(Player player, int delay) {
        ModeledEntity pr = EntityManager.getInstance().getPlayerRenderer(player);
        if (pr == null) return;
        SchedulerUtils.runLaterIf(pr::updateEquipmentBones, delay != 0, delay);
    }

    /**
     * With unloadIfTooFar true, a chunk that LocationUtils does not consider active is skipped as
     * a whole; otherwise each of its entities goes through handleLoadedEntity.
     */
    public static void handleChunkLoad(ChunkEvent e, boolean unloadIfTooFar) {
        if (unloadIfTooFar
                && !LocationUtils.isChunkActive(e.getChunk())) {
            return;
        }
        Entity[] chunkEntities = e.getChunk().getEntities();
        for (Entity entity : chunkEntities) {
            handleLoadedEntity(entity);
        }
    }

    /**
     * Shared by chunk loads and world loads, so both paths apply the same filtering before a
     * renderer is restored.
     */
    private static void handleLoadedEntity(Entity entity) {
        if (!(entity instanceof LivingEntity)) {
            return;
        }

        // Armor stands named IA_mount are the hidden seats that MountController spawns; any that
        // are still in a loaded chunk are deleted here instead of getting a renderer.
        if (entity instanceof ArmorStand && Objects.equals(entity.getCustomName(), "IA_mount")) {
            entity.remove();
            return;
        }

        if (entity.getType() == EntityType.PLAYER) return;
        if (entity.getType() == EntityType.ITEM_FRAME) return;
        if (entity.getType() == EntityType.ITEM) return;

        EntityManager.getInstance().restoreRenderer(((LivingEntity) entity));
    }

    /**
     * Cancels the dismount for any living entity that EntityManager reports through hasPassenger,
     * so the rider stays attached until the code here releases it.
     */
    @EventHandler(ignoreCancelled = true)
    private void onEntityDismount(EntityDismountEvent e) {
        if (e.getEntity() instanceof LivingEntity) {
            if (EntityManager.getInstance().hasPassenger((LivingEntity) e.getEntity())) {
                e.setCancelled(true);
            }
        }
    }

    /**
     * Runs in two independent halves: first for a modeled victim, then for a modeled damager. Both
     * run when one modeled entity hits another, but every early return in the victim half also
     * skips the damager half.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        ModeledEntity entity = EntityManager.getInstance().getRendererByUuid(e.getEntity().getUniqueId());
        if (entity != null) {
            // While the victim is sneaking, a hit from a player who is not one of its viewers is
            // cancelled.
            if (entity.sneaking) {
                if (e.getDamager() instanceof Player dmg && !entity.isViewer(dmg)) {
                    e.setCancelled(true);
                    return;
                }
            }

            entity.forwardEvent(e.getEntity(), EntityAction.ATTACKED, (entityEvent) -> entityEvent.onEntityDamageByEntity(e, entity));

            // A victim whose entity is a player loses its emote when the current animation has
            // cancelOnTakeDamage set.
            if (entity.getNullableEntity() instanceof Player) {
                PlayerRenderHolder pr = EntityManager.getInstance().getEmoteSession((Player) entity.getNullableEntity());
                if (pr != null && pr.renderer.getCurrentAnimation() != null && pr.renderer.getCurrentAnimation().cancelOnTakeDamage) {
                    EntityManager.getInstance().stopPlayerEmote(((Player) entity.getNullableEntity()));
                }
            }
            if (e.getDamager() instanceof Player dmg) {
                PlayerRenderHolder pr = EntityManager.getInstance().getEmoteSession(dmg);
                // A player whose current animation cancels on dealing damage has the animation stopped and
                // skips the interaction block check and damage effect.
                if (pr != null && pr.renderer.getCurrentAnimation() != null && pr.renderer.getCurrentAnimation().cancelOnDealDamage) {
                    EntityManager.getInstance().stopPlayerEmote((dmg));
                    return;
                } else if (EntityManager.getInstance().isSeatedOn(dmg, entity)) {
                    e.setCancelled(true);
                    return;
                }
            }
            entity.playDamage();
        }

        // Looked up by the damager's UUID, so this half also runs when the victim has no renderer.
        ModeledEntity damager = EntityManager.getInstance().getRendererByUuid(e.getDamager().getUniqueId());
        if (damager != null) {
            damager.forwardEvent(e.getDamager(), EntityAction.ATTACK, (entityEvent) -> entityEvent.onEntityDamageByEntity(e, damager));
            damager.playAnimationOnce(damager.getAttackAnimation(), 0);
            damager.playSoundDeath();
        }
    }

    /**
     * Bukkit also delivers EntityDamageByEntityEvent to this handler because it is a subclass, so
     * that case returns at once and is left to onEntityDamageByEntity.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onEntityDamage(EntityDamageEvent event) {
        if (event instanceof EntityDamageByEntityEvent) return;
        // Players are never treated as modeled entities here; the only thing done for them is
        // cancelling suffocation while EntityManager has a seat for them.
        if (event.getEntity().getType() == EntityType.PLAYER) {
            if (event.getCause() == EntityDamageEvent.DamageCause.SUFFOCATION
                    && event.getEntity() instanceof Player
                    && EntityManager.getInstance().getSeat(((LivingEntity) event.getEntity())) != null) {
                event.setCancelled(true);
            }
            return;
        }

        ModeledEntity entity = EntityManager.getInstance().getRendererByUuid(event.getEntity().getUniqueId());
        if (entity == null) return;

        entity.forwardEvent(event.getEntity(), EntityAction.DAMAGED, (entityEvent) -> entityEvent.onEntityDamage(event, entity));

        // The flag is true for FIRE, FIRE_TICK, HOT_FLOOR and LAVA, and false for any other cause,
        // such as FALL.
        entity.playDamageEffect(event.getCause().equals(EntityDamageEvent.DamageCause.FIRE)
                || event.getCause().equals(EntityDamageEvent.DamageCause.FIRE_TICK)
                || event.getCause().equals(EntityDamageEvent.DamageCause.HOT_FLOOR)
                || event.getCause().equals(EntityDamageEvent.DamageCause.LAVA));
    }

    @EventHandler(ignoreCancelled = true)
    private void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        // Waits 50 ticks before the world setup, and the online check skips players who left
        // during that wait.
        SchedulerUtils.runSyncLater(() -> {
            if (!player.isOnline()) return;
            EntityManager.getInstance().onPlayerChangedWorld(e.getPlayer());
        }, 50);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onPlayerQuit(PlayerQuitEvent e) {
        // Emote, seat and visibility are all cleared so no renderer keeps a reference to the
        // player who left.
        EntityManager.getInstance().stopPlayerEmote(e.getPlayer());
        EntityManager.getInstance().removePassenger(e.getPlayer());
        EntityManager.getInstance().hidePlayerEverywhere(e.getPlayer());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    private void onGameModeChange(PlayerGameModeChangeEvent e) {
        EntityManager.getInstance().stopPlayerEmote(e.getPlayer());
    }

    @EventHandler
    private void onPlayerChangedWorld(PlayerChangedWorldEvent e) {
        EntityManager.getInstance().removePassenger(e.getPlayer());
        EntityManager.getInstance().stopPlayerEmote(e.getPlayer());
        // The player is removed as a viewer in the world they left before onPlayerChangedWorld
        // sets up the world they entered.
        EntityManager.getInstance().removeViewerInWorld(e.getFrom(), e.getPlayer());
        EntityManager.getInstance().onPlayerChangedWorld(e.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    private void onPlayerTeleport(PlayerTeleportEvent e) {
        // Teleports to another world return here because onPlayerChangedWorld handles that case.
        if (!e.getFrom().getWorld().equals(e.getTo().getWorld())) {
            return;
        }

        // Small corrective teleports, as judged by PlayerUtils2, keep the player seated and their
        // emote playing.
        if (PlayerUtils2.isMicroTeleport(e)) {
            return;
        }

        EntityManager.getInstance().removePassenger(e.getPlayer());
        EntityManager.getInstance().stopPlayerEmote(e.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    private void onPlayerPortal(PlayerPortalEvent e) {
        // A seated player cannot use a portal; the teleport is cancelled rather than dismounting
        // them.
        if (EntityManager.getInstance().getSeat(e.getPlayer()) != null) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    private void onEntityPortal(EntityPortalEvent e) {
        // Viewers are frozen as the entity enters the portal and set up again in
        // onEntityPortalExit.
        ModeledEntity entity = EntityManager.getInstance().getRenderer(e.getEntity());
        if (entity != null) {
            entity.freezeAllViewers();
        }
    }

    @EventHandler
    private void onEntityPortalExit(EntityPortalExitEvent e) {
        // Exits with no destination, or by entities that are not living, are ignored.
        if (e.getTo() == null || !(e.getEntity() instanceof LivingEntity)) return;

        ModeledEntity entity = EntityManager.getInstance().getRenderer(e.getEntity());
        if (entity != null) {
            // A sneaking entity is not shown again to the viewers in the new world, but its bones
            // are still refreshed.
            if (!entity.sneaking) {
                entity.addViewersInWorld(entity.getWorld());
            }
            entity.refreshBones();
        }
    }

    @EventHandler
    private void onEntityDeath(EntityDeathEvent e) {
        LivingEntity entity = e.getEntity();
        // Players that die only lose their seat; they have no death animation here.
        if (entity.getType() == EntityType.PLAYER) {
            EntityManager.getInstance().removePassenger(entity);
        } else if (EntityManager.getInstance().getRenderer(entity) != null) {
            ModeledEntity customEntity = EntityManager.getInstance().getRendererByUuid(entity.getUniqueId());
            if (customEntity != null) {
                customEntity.forwardEvent(entity, EntityAction.DEATH, (entityEvent) -> entityEvent.check(e, customEntity));

                customEntity.markDamaged();
                // Loot is cleared when the entity's settings set canDropLoot to false.
                if (!customEntity.settings.canDropLoot) {
                    e.getDrops().clear();
                }
                customEntity.ejectPassengers();
                customEntity.playSoundHurt();
                customEntity.updateFireState();

                // The renderer lives until the death animation finishes; only then is
                // CustomEntityDeathEvent sent through runSync and the renderer stopped.
                customEntity.playAnimationWithCallback(customEntity.getDeathAnimation(), 0, () -> {
                    SchedulerUtils.runSync(() -> {
                        EventRegistrar.callEvent(new CustomEntityDeathEvent(entity, customEntity));
                    });
                    EntityManager.getInstance().stopRenderer(customEntity, true, true);
                });
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    private void onInteractEntity(PlayerInteractEntityEvent e) {
        Entity rightClicked = e.getRightClicked();
        // The entity is first checked with getRenderer and then looked up again by UUID before the
        // interaction is forwarded.
        if (EntityManager.getInstance().getRenderer(rightClicked) != null) {
            ModeledEntity custom = EntityManager.getInstance().getRendererByUuid(rightClicked.getUniqueId());
            if (custom != null) {
                custom.forwardEvent(rightClicked, EntityAction.INTERACT, (entityEvent) -> entityEvent.onPlayerInteractEntity(e, custom));
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    private void onEntityCombust(EntityCombustEvent e) {
        // Only combustion that comes from neither a block nor an entity is handled, and only for
        // entities EntityHelper calls exposed undead.
        if (e instanceof EntityCombustByBlockEvent || e instanceof EntityCombustByEntityEvent) return;
        Entity entity = e.getEntity();
        if (!EntityHelper.isExposedUndead(entity)) {
            return;
        }
        ModeledEntity modeled = EntityManager.getInstance().getRendererByUuid(entity.getUniqueId());
        // Cancels burning only for modeled entities whose settings set canSunBurn to false; other
        // undead still burn.
        if (modeled != null && !modeled.settings.canSunBurn) {
            e.setCancelled(true);
        }
    }

    /**
     * Turns a left-click arm swing aimed at a modeled entity into a server-side attack on its
     * backing entity.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onArmSwing(PlayerAnimationEvent event) {
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) return;
        Player player = event.getPlayer();

        // Runs only when the open view is the player's own CRAFTING or CREATIVE inventory, so
        // swings while another container is open are ignored.
        if (player.getOpenInventory().getType() != InventoryType.CRAFTING && player.getOpenInventory().getType() != InventoryType.CREATIVE) {
            return;
        }
        if (player.getGameMode() == GameMode.ADVENTURE || player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        // Swings or interactions that PlayerActionListener has just recorded are skipped, so one
        // click is not handled twice.
        if (PlayerActionListener.instance.isRecentArmSwing(player)) {
            return;
        }
        if (PlayerActionListener.instance.isRecentInteract(player)) {
            return;
        }
        ModeledEntity entity = EntityManager.getInstance().getTargetedRenderer(player);
        if (entity == null) return;
        // A player cannot attack the entity they are seated on.
        if (EntityManager.getInstance().isSeatedOn(player, entity)) return;
        PlayerUtils2.getImpl().attackEntity(player, entity.getNullableEntity());
        // A delay of 0 refreshes the equipment bones without waiting.
        refreshPlayerDelayed(player, 0);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onToggleSneak(PlayerToggleSneakEvent e) {
        Player player = e.getPlayer();
        PlayerRenderHolder pr = EntityManager.getInstance().getEmoteSession(player);
        if (pr == null) return;
        Animation currentAnim = pr.renderer.getCurrentAnimation();
        if (currentAnim != null && currentAnim.cancelOnSneak) {
            // Only emotes whose current animation sets cancelOnSneak are ended; it uses
            // onEmoteEnd, not stopPlayerEmote.
            EntityManager.getInstance().onEmoteEnd(pr);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onItemHeld(PlayerItemHeldEvent e) {
        // Waits 2 ticks before refreshing the equipment bones after the held slot changes.
        refreshPlayerDelayed(e.getPlayer(), 2);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onSwapHands(PlayerSwapHandItemsEvent e) {
        // Waits 5 ticks before refreshing the equipment bones after a hand swap.
        refreshPlayerDelayed(e.getPlayer(), 5);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onDropItem(PlayerDropItemEvent e) {
        refreshPlayerDelayed(e.getPlayer(), 0);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onInventoryClick(InventoryClickEvent e) {
        if (e.getWhoClicked() instanceof Player) {
            refreshPlayerDelayed((Player) e.getWhoClicked(), 0);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void onPlayerDeath(PlayerDeathEvent e) {
        EntityManager.getInstance().stopPlayerEmote(e.getEntity());
    }

    /**
     * On plugin data load, restoreRenderer is called for every living entity in every world.
     * Unlike handleLoadedEntity, nothing is filtered here, so players are passed too.
     */
    @EventHandler
    private void onItemsAdderLoad(ItemsAdderLoadDataEvent e) {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof LivingEntity) {
                    EntityManager.getInstance().restoreRenderer(((LivingEntity) entity));
                }
            }
        }
        if (Main.citizensPresent) {
            // The Citizens hook reloads only when custom entities are enabled in the settings,
            // while the MythicMobs hook reloads whenever that plugin is present.
            if (ItemsAdderSettings.customEntitiesEnabled) {
                CitizensHook.reload();
            }
        }
        if (Main.mythicMobsPresent) {
            MythicMobsHook.reload();
        }
        // Each online player is dismounted, refreshed and has their emote stopped, so no seat or
        // emote from before the reload stays active.
        Bukkit.getOnlinePlayers().forEach(p -> {
            EntityManager.getInstance().removePassenger(p);
            EntityManager.getInstance().refreshForPlayer(p);
            EntityManager.getInstance().stopPlayerEmote(p);
        });
    }

    @EventHandler
    private void onChunkUnload(ChunkUnloadEvent e) {
        for (Entity entity : e.getChunk().getEntities()) {
            // Uses the same type filter as handleLoadedEntity, so only entities that could have
            // been given a renderer on load are removed.
            if (entity instanceof LivingEntity
                    && entity.getType() != EntityType.PLAYER
                    && entity.getType() != EntityType.ITEM_FRAME
                    && entity.getType() != EntityType.ITEM) {
                if (EntityManager.getInstance().getRenderer(entity) != null) {
                    EntityManager.getInstance().removeEntity(entity);
                }
            }
        }
    }

    @EventHandler
    private void onWorldLoad(WorldLoadEvent e) {
        for (Entity entity : e.getWorld().getEntities()) {
            handleLoadedEntity(entity);
        }
    }

    @EventHandler
    private void onWorldUnload(WorldUnloadEvent e) {
        EntityManager.getInstance().removeWorldRenderers(e.getWorld());
    }
}
