package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Starts a break session when a player starts digging a stored custom block, and stops it when
 * the player aborts or finishes digging.
 */
class BlockDigListener extends PacketAdapter {
    private final MiningManager manager;

    BlockDigListener(MiningManager manager, Plugin plugin, ListenerPriority priority, PacketType... types) {
        super(plugin, priority, types);
        this.manager = manager;
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
        if (event.isCancelled() || event.isPlayerTemporary())
            return;

        Player player = event.getPlayer();
        EnumWrappers.PlayerDigType digType = PacketManager.getService().readDigType(event.getPacket());
        switch (digType) {
            case START_DESTROY_BLOCK: {
                BlockPosition blockPos = event.getPacket().getBlockPositionModifier().read(0);
                SchedulerUtils.runSync(() -> {
                    Block block = blockPos.toLocation(player.getWorld()).getBlock();
                    RegionCache cache = ItemRegistry.getInstance().getRegionCache(block);
                    if (cache != null && cache.isCustomBlock(block)) {
                        manager.startBreaking(cache, player, block);
                        tickWhileSwinging(player);
                    }
                });
                break;
            }
            case ABORT_DESTROY_BLOCK:
            case STOP_DESTROY_BLOCK: {
                SchedulerUtils.runSync(() -> manager.stopBreaking(player));
                break;
            }
        }
    }

    /**
     * The client swings its arm every tick while it digs: the session started here advances on
     * those ticks, until it finishes or its task is dropped (stopBreaking, or the state removed).
     */
    private void tickWhileSwinging(Player player) {
        PlayerMiningState state = manager.getState(player);
        BreakSession session = state.breakSession;
        if (session == null || session.isFinished())
            return;
        state.breakTask = SchedulerUtils.runTimerConsumerTask((Consumer<BukkitRunnable>) task -> {
            BukkitTask current = manager.getState(player).breakTask;
            if (current == null || current.getTaskId() != task.getTaskId() || session.isFinished()
                    || (manager.wasRecentlyArmSwung(player) && session.tick()))
                task.cancel();
        }, 1, 1);
    }
}
