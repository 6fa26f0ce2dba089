/*
 * Records per-player timestamps of recent actions so other code can ask whether a player just did
 * something. Each event handler writes System.currentTimeMillis() into a PlayerState field, and
 * each query reads one field and checks it against a window widened by the player's ping.
 * PlayerState entries are created for online players at construction and on join, and removed on
 * quit. For a player without one, every query returns false or null. Field names do not follow the
 * actions, so each query's comment names the handlers that feed it.
 */
package itemsadder.block;

import dev.lone.itemsadder.api.Events.CustomBlockPlaceEvent;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public class PlayerActionListener implements ListenerModule {
    /**
     * Set by init; construction itself registers the listener, so creating one any other way also
     * registers its handlers.
     */
    public static PlayerActionListener instance;

    public PlayerActionListener(Plugin plugin) {
        EventRegistrar.register(this, plugin);

        // Players already online at construction never fire a join event, so their state is
        // created here.
        for(Player player : Bukkit.getOnlinePlayers()) {
            PlayerState.create(player);
        }
    }

    public static void init(Plugin plugin) {
        // Each call builds and registers a new listener and replaces instance.
        instance = new PlayerActionListener(plugin);
    }

    /**
     * Last block face reported by onInteract, which overwrites it on every interact event.
     */
    public BlockFace getFacing(Player player) {
        PlayerState state = PlayerState.find(player);
        return state != null ? state.targetFace : null;
    }

    public boolean isWithinPing(Player player, long timestamp) {
        // The window is max(200, ping + 200) ms. Example: ping 80 gives 280 ms, so an action 250
        // ms ago counts and one 300 ms ago does not; the max keeps the window at least 200 ms.
        return System.currentTimeMillis() - timestamp < (long)Math.max(200, player.getPing() + 200);
    }

    public boolean isWithin(Player player, long timestamp, long ms) {
        // Same rule with a caller-chosen base: ms 500 and ping 50 give a 550 ms window.
        return System.currentTimeMillis() - timestamp < Math.max(ms, player.getPing() + ms);
    }

    public boolean isBusy(Player player) {
        // True if any of interact, place, drop or consume is recent; left clicks, breaks, attacks
        // and inventory clicks are not counted.
        return this.isRecentInteract(player) || this.isRecentPlace(player) || this.isRecentDrop(player) || this.isRecentConsume(player);
    }

    public boolean isRecentInteract(Player player) {
        PlayerState state = PlayerState.find(player);
        // Reads lastPlaceTick, set by right clicks in onInteract and by onInteractAtEntity.
        return state != null ? this.isWithinPing(player, state.lastPlaceTick) : false;
    }

    public boolean isRecentLeftClick(Player player) {
        PlayerState state = PlayerState.find(player);
        // Reads lastBreakTick, set by left clicks in onInteract.
        return state != null ? this.isWithinPing(player, state.lastBreakTick) : false;
    }

    public boolean isLeftClickWithin(Player player, long ms) {
        PlayerState state = PlayerState.find(player);
        return state != null ? this.isWithin(player, state.lastBreakTick, ms) : false;
    }

    public boolean isRecentArmSwing(Player player) {
        PlayerState state = PlayerState.find(player);
        // Reads lastInteractTick, set by arm swing animations in onAnimation.
        return state != null ? this.isWithinPing(player, state.lastInteractTick) : false;
    }

    public boolean isArmSwingWithin(Player player, long ms) {
        PlayerState state = PlayerState.find(player);
        return state != null ? this.isWithin(player, state.lastInteractTick, ms) : false;
    }

    public boolean isRecentAttack(Player player) {
        PlayerState state = PlayerState.find(player);
        // Reads lastBlockTick, set when the player damages an entity or breaks a hanging entity.
        return state != null ? this.isWithinPing(player, state.lastBlockTick) : false;
    }

    /**
     * True only when the player hit something within the ping window and the stored target equals
     * entity.
     */
    public boolean isAttacking(Player player, Entity entity) {
        PlayerState state = PlayerState.find(player);
        if (state == null) {
            return false;
        } else if (!this.isWithinPing(player, state.lastBlockTick)) {
            return false;
        } else if (state.getEntity() == null) {
            return false;
        } else {
            return state.getEntity().equals(entity);
        }
    }

    public boolean isAttackingOther(Player player, Entity entity) {
        PlayerState state = PlayerState.find(player);
        if (state == null) {
            return false;
        } else {
            // A recent hit with no stored target counts as another entity; entity must be non-null
            // because its equals is called.
            return !this.isWithinPing(player, state.lastBlockTick) ? false : !entity.equals(state.getEntity());
        }
    }

    public boolean isRecentDrop(Player player) {
        PlayerState state = PlayerState.find(player);
        // Reads lastSneakTick, set by onDropItem.
        return state != null ? this.isWithinPing(player, state.lastSneakTick) : false;
    }

    public boolean isRecentPlace(Player player) {
        PlayerState state = PlayerState.find(player);
        // Reads lastUseTick, set by non-custom placements in onBlockPlace and by
        // onCustomBlockPlace.
        return state != null ? this.isWithinPing(player, state.lastUseTick) : false;
    }

    public boolean isRecentBreak(Player player) {
        PlayerState state = PlayerState.find(player);
        // Reads lastSwingTick, set by onBlockBreak and onCustomInteract.
        return state != null ? this.isWithinPing(player, state.lastSwingTick) : false;
    }

    public boolean isRecentConsume(Player player) {
        PlayerState state = PlayerState.find(player);
        // Reads lastJumpTick, set by onItemConsume.
        return state != null ? this.isWithinPing(player, state.lastJumpTick) : false;
    }

    public boolean isRecentInventoryClick(Player player) {
        PlayerState state = PlayerState.find(player);
        // Reads lastMoveTick, set by onInventoryClick.
        return state != null ? this.isWithinPing(player, state.lastMoveTick) : false;
    }

    public Block getTargetBlock(Player player) {
        PlayerState state = PlayerState.find(player);
        // Null after an air click, since Bukkit reports no clicked block then.
        return state != null ? state.targetBlock : null;
    }

    @EventHandler
    void onJoin(PlayerJoinEvent event) {
        PlayerState.create(event.getPlayer());
    }

    @EventHandler
    void onQuit(PlayerQuitEvent event) {
        // After removal, every query for this player returns false or null.
        PlayerState.remove(event.getPlayer());
    }

    @EventHandler
    void onInteract(PlayerInteractEvent event) {
        PlayerState state = PlayerState.find(event.getPlayer());
        if (state == null) {
            return;
        }

        // Target face and block are overwritten before the action check, so left clicks and
        // physical actions also update them.
        state.targetFace = event.getBlockFace();
        state.targetBlock = event.getClickedBlock();

        // Right clicks stamp lastPlaceTick and left clicks stamp lastBreakTick; physical actions
        // such as pressure plates stamp neither.
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            state.lastPlaceTick = System.currentTimeMillis();
        } else if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
            state.lastBreakTick = System.currentTimeMillis();
        }
    }

    @EventHandler
    void onAnimation(PlayerAnimationEvent event) {
        if (event.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }

        PlayerState state = PlayerState.find(event.getPlayer());
        if (state == null) {
            return;
        }

        state.lastInteractTick = System.currentTimeMillis();
    }

    @EventHandler
    void onInteractAtEntity(PlayerInteractAtEntityEvent event) {
        PlayerState state = PlayerState.find(event.getPlayer());
        if (state == null) {
            return;
        }

        // Entity right clicks share lastPlaceTick with right clicks on blocks or air, so
        // isRecentInteract covers both.
        state.lastPlaceTick = System.currentTimeMillis();
    }

    @EventHandler
    void onDamageEntity(EntityDamageByEntityEvent event) {
        // Only direct hits count: a projectile fired by a player is itself the damager, so it is
        // not recorded.
        if (event.getDamager() instanceof Player) {
            PlayerState state = PlayerState.find((Player) event.getDamager());
            if (state == null) {
                return;
            }
            state.lastBlockTick = System.currentTimeMillis();
            // Remembers the hit entity for isAttacking and isAttackingOther.
            state.setEntity(event.getEntity());
        }
    }

    @EventHandler
    void onHangingBreak(HangingBreakByEntityEvent event) {
        if (event.getRemover() instanceof Player) {
            PlayerState state = PlayerState.find((Player) event.getRemover());
            if (state == null) {
                return;
            }
            state.lastBlockTick = System.currentTimeMillis();
            // Breaking an item frame or painting counts as an attack on that entity.
            state.setEntity(event.getEntity());
        }
    }

    @EventHandler
    void onDropItem(PlayerDropItemEvent event) {
        PlayerState state = PlayerState.find(event.getPlayer());
        if (state == null) {
            return;
        }

        state.lastSneakTick = System.currentTimeMillis();
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.MONITOR
    )
    void onBlockPlace(BlockPlaceEvent event) {
        // Placements the registrar marks as custom are stamped by onCustomBlockPlace instead.
        // MONITOR priority with ignoreCancelled means only placements that went through are
        // recorded.
        if (!EventRegistrar.isCustomBlockPlace(event)) {
            PlayerState state = PlayerState.find(event.getPlayer());
            if (state == null) {
                return;
            }
            state.lastUseTick = System.currentTimeMillis();
        }
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.MONITOR
    )
    void onCustomBlockPlace(CustomBlockPlaceEvent event) {
        PlayerState state = PlayerState.find(event.getPlayer());
        if (state == null) {
            return;
        }
        state.lastUseTick = System.currentTimeMillis();
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.MONITOR
    )
    void onBlockBreak(BlockBreakEvent event) {
        PlayerState state = PlayerState.find(event.getPlayer());
        if (state == null) {
            return;
        }
        state.lastSwingTick = System.currentTimeMillis();
    }

    @EventHandler(
            ignoreCancelled = true,
            priority = EventPriority.MONITOR
    )
    void onCustomInteract(VehicleActionEvent event) {
        PlayerState state = PlayerState.find(event.getPlayer());
        if (state == null) {
            return;
        }

        // Custom vehicle actions share lastSwingTick with block breaks, so isRecentBreak is also
        // true after one.
        state.lastSwingTick = System.currentTimeMillis();
    }

    @EventHandler
    void onItemConsume(PlayerItemConsumeEvent event) {
        PlayerState state = PlayerState.find(event.getPlayer());
        if (state == null) {
            return;
        }

        state.lastJumpTick = System.currentTimeMillis();
    }

    @EventHandler
    void onInventoryClick(InventoryClickEvent event) {
        // getWhoClicked is a HumanEntity; only players have state.
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        PlayerState state = PlayerState.find((Player) event.getWhoClicked());
        if (state == null) {
            return;
        }

        state.lastMoveTick = System.currentTimeMillis();
    }
}
