/*
 * Owns the per-player HUD stat state and drives it from timers, Bukkit events and outgoing
 * packets. Each player gets a HudHolder in playerStats, built from every value HUD definition and
 * seeded from packServer; events and timers then change values, run trigger listeners and redraw.
 * Redraws go through updateStats, which holds back while the player is a spectator, while the
 * resource pack lock listener reports the player locked, or during the 1700 ms cooldown. The
 * packet listeners start that cooldown when another action bar message appears. init loads players
 * already online, registers events, starts the timers and adds packet listeners; stopTimers
 * cancels only the timers.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.injector.GamePhase;

import dev.lone.itemsadder.BypassType;
import dev.lone.itemsadder.PermissionChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.Nullable;

public class StatTriggerManager implements ManagedListener {
   final Plugin plugin;
   final ItemRegistry core;
   /**
    * Maps Player to HudHolder; it is concurrent because tasks started through runAsyncTimer read
    * it while main-thread events add and remove entries.
    */
   public final Map playerStats = new ConcurrentHashMap();
   /**
    * Maps Player to the System.currentTimeMillis() time of the last foreign action bar message.
    * Weak keys let entries go once the Player object is no longer referenced, and the synchronized
    * wrapper covers writes from async packet listeners.
    */
   public final Map cooldowns = Collections.synchronizedMap(new WeakHashMap());
   /**
    * HUD updates are held back for 1700 ms after such a message; tickTask and isCoolingDown use
    * this value.
    */
   private static final long COOLDOWN_MILLIS = 1700L;
   /**
    * Handles for the three repeating tasks, kept so that stopTimers can cancel them.
    */
   BukkitTask statTask;
   BukkitTask edgeTask;
   BukkitTask tickTask;

   public StatTriggerManager(Plugin plugin, ItemRegistry core) {
      this.plugin = plugin;
      this.core = core;
   }

   public void init() {
      Bukkit.getServer().getScheduler().runTaskAsynchronously(this.plugin, () -> {
         List<Player> remaining = new ArrayList(Bukkit.getOnlinePlayers());

         // Keeps polling until the data of every online player is loaded
         while (!remaining.isEmpty()) {
            ListIterator<Player> iterator = remaining.listIterator();

            while (iterator.hasNext()) {
               Player player = iterator.next();
               // A ready player gets stats and an immediate refresh, then leaves the list.
               if (this.core.packServer.canEnter(player)) {
                  this.createStats(player);
                  if (this.playerStats.containsKey(player)) {
                     ((HudHolder)this.playerStats.get(player)).refresh();
                  }

                  iterator.remove();
               } else {
                  // A player who is not ready gets onEnter again on every pass until canEnter
                  // reports true.
                  this.core.packServer.onEnter(player);
               }
            }
         }

      });
      // Events and timers start right after the loop is scheduled, without waiting for it; timers
      // iterate only players that already have a holder.
      EventRegistrar.registerIfAbsent(this, this.plugin);
      this.startTimers();
      this.registerPacketListeners();
   }

   /**
    * Replaces any existing holder for the player, then gives it one copy of each value HUD and
    * drops other HUD kinds. When packServer.handle reports false, the copy's starting value is
    * written with handleValue. Otherwise the stat takes packServer.getValue, with its current
    * value as the default, through clampAndSetValue. Offsets are computed once all stats are
    * added.
    */
   private void createStats(Player player) {
      HudHolder holder = new HudHolder(player);
      this.playerStats.put(player, holder);
      for (HudElement element : this.core.hudManager.huds.values()) {
         if (element.copy(holder) instanceof ValueHudElement stat) {
            if (!this.core.packServer.handle(player, stat.getStatName())) {
               this.core.packServer.handleValue(player, stat.getStatName(), stat.getCurrentValue());
            } else {
               stat.clampAndSetValue(this.core.packServer.getValue(player, stat.getStatName(), stat.getCurrentValue()));
            }

            holder.addStat(stat);
         }
      }
      holder.recalculateOffsets();
   }

   void startTimers() {
      int statInterval = 5;
      // Every 5 ticks, through runAsyncTimer, each stat's change listeners run with 5 elapsed
      // ticks, which matches the period.
      this.statTask = SchedulerUtils.runAsyncTimer((Consumer<BukkitRunnable>) runnable -> {
         for (Map.Entry<Player, HudHolder> statesEntry : (Set<Map.Entry<Player, HudHolder>>) this.playerStats.entrySet()) {
            Player player = statesEntry.getKey();
            for (ValueHudElement stat : statesEntry.getValue().stats) {
               stat.notifyChangeListeners(player, 5);
            }
         }

      }, 0L, 5L);

      // Every tick, for ready players, offsets are recalculated if any displayed stat is dirty;
      // the break limits this to one call per holder per tick.
      this.edgeTask = SchedulerUtils.runAsyncTimer((Consumer<BukkitRunnable>) runnable -> {
         for (Map.Entry<Player, HudHolder> entry : (Set<Map.Entry<Player, HudHolder>>) this.playerStats.entrySet()) {
            Player player = entry.getKey();
            HudHolder holder = entry.getValue();
            if (holder != null && this.core.packServer.canEnter(player)) {
               for (ValueHudElement stat : holder.stats) {
                  if (stat.isDirty() && stat.shouldDisplay()) {
                     holder.recalculateOffsets();
                     break;
                  }
               }
            }
         }
      }, 0L, 1L);
      int tickInterval = 20;
      // Main-thread task every 20 ticks. For ready players it ticks all elements and, unless a
      // bypass applies, runs the threshold listeners with 20 elapsed ticks. It then redraws unless
      // a cooldown is still active.
      this.tickTask = Bukkit.getServer().getScheduler().runTaskTimer(this.plugin, () -> {
         for (Map.Entry<Player, HudHolder> statesEntry : (Set<Map.Entry<Player, HudHolder>>) this.playerStats.entrySet()) {
            Player player = statesEntry.getKey();
            HudHolder holder = statesEntry.getValue();
            if (this.core.packServer.canEnter(player)) {
               holder.tickAll();
               // A TRIGGERS bypass for the holder skips all stats; without it, each stat is
               // checked for its own bypass.
               if (!PermissionChecks.hasHudBypass(player, BypassType.TRIGGERS)) {
                  for (ValueHudElement stat : holder.stats) {
                     if (!PermissionChecks.canBypassHud(player, stat, BypassType.TRIGGERS)) {
                        stat.notifyThresholdListeners(player, 20);
                     }
                  }
               }
            }

            // Example: a message at t=1000 ms blocks this redraw at t=2500 (1500 ms elapsed); at
            // t=2800, 1800 ms exceeds 1700, so the entry is removed and the redraw goes ahead.
            if (this.cooldowns.containsKey(player)) {
               if (System.currentTimeMillis() - (Long)this.cooldowns.get(player) <= COOLDOWN_MILLIS) {
                  continue;
               }

               this.cooldowns.remove(player);
            }

            this.updateStats(player);
         }
      }, 0L, 20L);
   }

   /**
    * Null checks let it run before startTimers; packet listeners and event handlers stay
    * registered.
    */
   public void stopTimers() {
      if (this.statTask != null) {
         this.statTask.cancel();
      }

      if (this.edgeTask != null) {
         this.edgeTask.cancel();
      }

      if (this.tickTask != null) {
         this.tickTask.cancel();
      }

   }

   /**
    * True when the legacy text contains blockedMarkers entry 1; ChatPacketListener lets such
    * messages pass without starting a cooldown.
    */
   public boolean isBlockedMessage(BaseComponent baseComponent) {
      return baseComponent.toLegacyText().contains((CharSequence) OffsetCharacters.blockedMarkers.get(1));
   }

   /**
    * Both listeners run asynchronously on outgoing packets during play: ChatPacketListener on
    * CHAT, and ActionBarPacketListener on action bar text and system chat.
    */
   private void registerPacketListeners() {
      ProtocolLibrary.getProtocolManager().addPacketListener(new ChatPacketListener(this, PacketAdapter.params().plugin(this.plugin).serverSide().optionAsync().gamePhase(GamePhase.PLAYING).types(new PacketType[]{PacketType.Play.Server.CHAT})));
      PacketType[] types = new PacketType[]{PacketType.Play.Server.SET_ACTION_BAR_TEXT, PacketType.Play.Server.SYSTEM_CHAT};
      ProtocolLibrary.getProtocolManager().addPacketListener(new ActionBarPacketListener(this, PacketAdapter.params().plugin(this.plugin).serverSide().optionAsync().gamePhase(GamePhase.PLAYING).types(types)));
   }

   /**
    * Does nothing until a holder exists and the player's data is loaded. The stat found by name
    * must also have a statName equal to the reference. An unknown reference still triggers
    * updateStats.
    */
   public void setStatValue(Player player, String statReference, float newValue) {
      HudHolder holder = (HudHolder)this.playerStats.get(player);
      if (holder != null) {
         if (this.core.packServer.canEnter(player)) {
            ValueHudElement stat = (ValueHudElement)holder.statsByName.get(statReference);
            if (stat != null && stat.statName.equals(statReference)) {
               stat.clampAndSetValue(newValue);
            }

            this.updateStats(player);
         }
      }
   }

   /**
    * The gates are checked in this order: spectator mode, resource pack lock, cooldown, holder
    * present. Any failure skips the redraw without notice.
    */
   public void updateStats(Player player) {
      if (player.getGameMode() != GameMode.SPECTATOR) {
         if (!this.core.resourcePackManager.lockListener.isLocked(player)) {
            if (!this.isCoolingDown(player)) {
               HudHolder holder = (HudHolder)this.playerStats.get(player);
               if (holder != null) {
                  holder.update();
               }

            }
         }
      }
   }

   /**
    * Only strictly less than 1700 ms counts as cooling down; unlike tickTask, this check never
    * removes the entry.
    */
   private boolean isCoolingDown(Player player) {
      Long lastTime = (Long)this.cooldowns.get(player);
      if (lastTime == null) {
         return false;
      } else {
         return System.currentTimeMillis() - lastTime < COOLDOWN_MILLIS;
      }
   }

   /**
    * A later message overwrites the time, which restarts the full 1700 ms.
    */
   final void markCooldown(Player player) {
      this.cooldowns.put(player, System.currentTimeMillis());
   }

   /**
    * True only when the player has a holder, findStat locates the key and the player may bypass
    * that stat for COMMANDS.
    */
   public boolean hasCommandTrigger(String key, Player player) {
      HudHolder holder = (HudHolder)this.playerStats.get(player);
      if (holder != null) {
         ValueHudElement stat = holder.findStat(key);
         return stat != null && PermissionChecks.canBypassHud(player, stat, BypassType.COMMANDS);
      } else {
         return false;
      }
   }

   /**
    * Looks the key up in statsByKey, not in the statsByName map that setStatValue uses; returns
    * null when the player has no holder.
    */
   @Nullable
   public ValueHudElement getStat(Player player, String key) {
      HudHolder holder = (HudHolder)this.playerStats.get(player);
      if (holder == null) {
         return null;
      } else {
         return holder.statsByKey.get(key);
      }
   }

   /**
    * onEnter is called before createStats reads from packServer, and the new HUD is shown at once.
    */
   @EventHandler(
      priority = EventPriority.LOW
   )
   private void onPlayerJoin(PlayerJoinEvent e) {
      Player player = e.getPlayer();
      this.core.packServer.onEnter(e.getPlayer());
      this.createStats(player);
      if (this.playerStats.containsKey(player)) {
         ((HudHolder)this.playerStats.get(player)).refresh();
      }

   }

   /**
    * Dropping the holder stops every timer from touching the player; the cooldown entry is left to
    * the weak map.
    */
   @EventHandler
   private void onPlayerQuit(PlayerQuitEvent e) {
      Player player = e.getPlayer();
      this.playerStats.remove(player);
   }

   /**
    * Entering spectator hides everything at once. For other modes the redraw waits one tick,
    * because during this event getGameMode still reports the old mode, and updateStats would skip
    * a player who is leaving spectator. Offsets are recalculated one tick later in both cases.
    */
   @EventHandler(
      priority = EventPriority.MONITOR
   )
   private void onGameModeChange(PlayerGameModeChangeEvent e) {
      if (e.getNewGameMode() == GameMode.SPECTATOR) {
         if (this.playerStats.containsKey(e.getPlayer())) {
            ((HudHolder)this.playerStats.get(e.getPlayer())).hideAll();
         }
      } else {
         SchedulerUtils.runSyncLater(() -> {
            this.updateStats(e.getPlayer());
         }, 1L);
      }

      SchedulerUtils.runSyncLater(() -> {
         if (this.playerStats.containsKey(e.getPlayer())) {
            ((HudHolder)this.playerStats.get(e.getPlayer())).recalculateOffsets();
         }

      }, 1L);
   }

   /**
    * Cancelled changes are skipped by ignoreCancelled, and changes that EventRegistrar reports as
    * custom are skipped too; each stat's handlers then run, followed by an offset recalculation.
    */
   @EventHandler(
      ignoreCancelled = true
   )
   private void onFoodLevelChange(FoodLevelChangeEvent e) {
      if (!EventRegistrar.isCustomFoodChange(e)) {
         Player entity = (Player)e.getEntity();
         HudHolder holder = (HudHolder)this.playerStats.get(entity);
         if (holder == null) {
            return;
         }
         for (ValueHudElement stat : holder.stats) {
            for (StatEventListener calculator : stat.getUpdateHandlers()) {
               calculator.onFoodLevelChange(stat, entity, e);
            }
         }

         if (this.playerStats.containsKey(entity)) {
            ((HudHolder)this.playerStats.get(entity)).recalculateOffsets();
         }

      }
   }

   /**
    * Every stat handler gets the respawn event, then offsets are recalculated and the HUD
    * refreshed.
    */
   @EventHandler
   private void onPlayerRespawn(PlayerRespawnEvent e) {
      Player player = e.getPlayer();
      HudHolder holder = (HudHolder)this.playerStats.get(player);
      if (holder == null) {
         return;
      }
      for (ValueHudElement stat : holder.stats) {
         for (StatEventListener calculator : stat.getUpdateHandlers()) {
            calculator.onPlayerRespawn(stat, player, e);
         }
      }

      if (this.playerStats.containsKey(player)) {
         holder.recalculateOffsets();
         holder.refresh();
      }

   }

   /**
    * A world change only refreshes the HUD and runs no listeners.
    */
   @EventHandler
   private void onWorldChange(PlayerChangedWorldEvent e) {
      Player player = e.getPlayer();
      if (this.playerStats.containsKey(player)) {
         ((HudHolder)this.playerStats.get(player)).refresh();
      }

   }

   /**
    * A teleport, like a world change, only refreshes the HUD.
    */
   @EventHandler
   private void onTeleport(PlayerTeleportEvent e) {
      Player player = e.getPlayer();
      if (this.playerStats.containsKey(player)) {
         ((HudHolder)this.playerStats.get(player)).refresh();
      }

   }
}
