package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketListener;

import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class MiningManager implements ManagedListener {
    // List of packet listeners registered for handling block mining packets
    private final List packetListeners = new ArrayList();

    // Maps each block location to the BreakSession currently active on that block.
    private final Map activeBreaks = Collections.synchronizedMap(new WeakHashMap<>());

    // per-player mining state, weakly keyed by player
    private final Map playerStates = Collections.synchronizedMap(new WeakHashMap<>());
    Plugin plugin;

    /* ── State ────────────────────────────────────────────────────── */

    // returns the player's mining state, creating it if missing
    PlayerMiningState getState(Player player) {
        // Entries are weakly keyed, so a player object that is no longer referenced drops its
        // state even if the quit event never ran; the map is synchronized because packet listeners
        // may call this off the main thread.
        return (PlayerMiningState) playerStates.computeIfAbsent(player, (Function<Player, PlayerMiningState>) (p) -> new PlayerMiningState());
    }

    /* ── Accessors ────────────────────────────────────────────────── */
    private static MiningManager instance;

    public static MiningManager getInstance() {
        if (instance == null) {
            // Lazily built on first access; the constructor also assigns the static field, so a
            // second construction would replace the shared instance.
            instance = new MiningManager(Main.getInstance());
        }
        return instance;
    }

    /* ── Init ─────────────────────────────────────────────────────── */

    /// sets the instance and plugin and initialises the block handler
    private MiningManager(Plugin plugin) {
        MiningManager.instance = this;
        this.plugin = plugin;
        // The block handler is initialised once per construction, before any listener is
        // registered.
        BlockHelper.getHandler().init(BlockHelper.getInstance());
    }

    /// registers the event handlers and the packet listener for custom block mining
    public void register() {
        EventRegistrar.register(this, plugin);
        registerPacketListeners();
    }

    @Override
    public void unregister() {
        ManagedListener.super.unregister();
        // Listeners are removed before the list is cleared so none stays attached to the packet
        // manager.
        packetListeners.forEach((Consumer<PacketListener>) PacketManager::removeListener);
        packetListeners.clear();

        // reset the fake break speed for all online players
        Bukkit.getOnlinePlayers().forEach(this::sendFakeBreakSpeedReset);
    }

    /// registers the block dig packet listener
    private void registerPacketListeners() {
        packetListeners.add(new BlockDigListener(this, plugin, ListenerPriority.NORMAL, PacketType.Play.Client.BLOCK_DIG));
        packetListeners.forEach((Consumer<PacketListener>) PacketManager::addListener);
    }

    /// Starts breaking the target block for a player. If a break session is already active it is stopped instead.
    final void startBreaking(RegionCache regionCache, Player player, @Nullable Block blockToMine) {
        PlayerMiningState playerState = getState(player);

        // A second call while a session exists acts as a toggle: it cancels the current break and
        // starts nothing, so the caller must call again to begin a new block.
        if (playerState.breakSession != null) {
            stopBreaking(player);
            return;
        }
        if (blockToMine == null) {
            return;
        }

        // The id lookup is repeated in the warning below, so the region cache is read twice for an
        // unknown block. A directional block's face copy resolves to its base block (pendingItems).
        final PlacedCustomBlock customBlock = (PlacedCustomBlock) ItemRegistry.getInstance().pendingItems.get(regionCache.getCustomBlockId(blockToMine));

        // unknown custom block id: remove the block and warn
        if (customBlock == null) {
            // Removal is pushed to the main thread because this method can run from the packet
            // listener.
            SchedulerUtils.runSync(() -> regionCache.removeBlock(blockToMine, true));
            PluginLogger.warn(player.getName() + " mined unknown block " + regionCache.getCustomBlockId(blockToMine) + " " + LocationFormatter.formatCoords(blockToMine.getLocation()));
            return;
        }

        // start a new break session for this block; zero-hardness blocks may break instantly
        BreakSession breakSession = new BreakSession(blockToMine, player, customBlock, regionCache);
        playerState.breakSession = breakSession;
        breakSession.start();
        // The instant break is done only when the material hardness is zero or below, reflection
        // is available and the client is on an older protocol; otherwise the session runs its
        // normal timing.
        if (blockToMine.getType().getHardness() <= 0.0f && dev.lone.itemsadder.Main.viaVersionPresent && VersionChecker.isBelowProtocol1205(player)) {
            breakSession.finish();
        }
    }


    /// cancels the player's active break session and clears the break task and pending break
    final void stopBreaking(Player player) {
        PlayerMiningState playerState = getState(player);

        if (playerState.breakSession == null) {
            return;
        }

        playerState.breakSession.stop(false);
        // The session, task and pending break are only dropped here, not cancelled; the session's
        // own cancel handles any scheduled work.
        playerState.breakSession = null;
        playerState.breakTask = null;
        playerState.pendingBreak = null;
    }

    /// removes the player's mining state
    public void removeState(Player player) {
        playerStates.remove(player);
    }

    /// whether a break session is active at the location
    public synchronized boolean isBreakingAt(Location loc) {
        return activeBreaks.containsKey(loc);
    }

    public synchronized void putBreak(Location loc, BreakSession session) {
        activeBreaks.put(loc, session);
    }

    public synchronized void removeBreak(Location loc, BreakSession session) {
        // only removes if the session in the map is still the same session, the location might have another session in it by this time
        activeBreaks.remove(loc, session);
    }

    /// resets the player's break speed, unless it was already reset since the last fake speed was sent
    final void sendFakeBreakSpeedReset(Player player) {
        PlayerMiningState playerState = getState(player);
        // This flag stops repeated reset packets; it is cleared again whenever a fake speed is
        // sent.
        if (playerState.fakeSpeedSent) {
            return;
        }
        playerState.fakeSpeedSent = true;
        PlayerUtils2.getImpl().resetBlockBreakSpeed(player);
    }

    /// sends fake break speed zero packet to player, prevents normal mining
    final void sendZeroBreakSpeed(Player player) {
        // Clearing the flag first lets the next reset call go through.
        getState(player).fakeSpeedSent = false;
        PluginLogger.devLog(ChatColor.AQUA + "Sending fake break speed 0 to " + player.getName());
        PlayerUtils2.getImpl().setBlockBreakSpeed(player, 0.0f);
    }

    private void sendBreakSpeed(Player player, float speed) {
        getState(player).fakeSpeedSent = false;
        PluginLogger.devLog(ChatColor.AQUA + "Sending fake break speed " + speed + " to " + player.getName());
        PlayerUtils2.getImpl().setBlockBreakSpeed(player, speed);
    }

    boolean wasRecentlyArmSwung(Player player) {
        PlayerMiningState playerState = getState(player);
        return playerState.lastArmSwingTime != null
                && System.currentTimeMillis() - playerState.lastArmSwingTime < 150L;
    }

    @EventHandler
    /// drops the player's mining state on quit
    private void onPlayerQuit(PlayerQuitEvent e) {
        removeState(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    /// only arm swings are tracked
    private void onArmSwing(PlayerAnimationEvent e) {
        if (e.getAnimationType() != PlayerAnimationType.ARM_SWING) {
            return;
        }
        PlayerMiningState playerState = getState(e.getPlayer());
        playerState.lastArmSwingTime = System.currentTimeMillis();
        // a finished break session is dropped so a new one can start
        if (playerState.breakSession != null && playerState.breakSession.isFinished()) {
            playerState.breakSession = null;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    private void onBlockBreak(BlockBreakEvent event) {
        if (EventRegistrar.isCustomBlockBreak(event)) {
            return;
        }
        Block block = event.getBlock();

        // custom tripwire blocks are broken through the fake mining logic
        if (block.getType() == Material.TRIPWIRE) {
            RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);
            if (cache.isCustomBlock(block)) {
                // The vanilla break of a custom tripwire is cancelled, then mining is restarted:
                // speed zero blocks client-side breaking, and stopping first ensures startBreaking
                // begins a fresh session rather than toggling one off.
                event.setCancelled(true);
                Player player = event.getPlayer();
                sendZeroBreakSpeed(player);
                stopBreaking(player);
                startBreaking(cache, player, block);
            }
        } else if (event.isCancelled()) {
            // Another plugin cancelled the break, so the client's speed is restored in case a fake
            // one is still applied.
            sendFakeBreakSpeedReset(event.getPlayer());
        }
    }
}
