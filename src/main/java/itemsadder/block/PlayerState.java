/*
 * Keeps per-player state in a static map keyed by the player's UUID: tick timestamps for recent
 * actions, the last targeted block and face, and a weakly held entity. find returns null until
 * create has run for that player. create replaces any earlier entry, and remove drops it.
 */
package itemsadder.block;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

class PlayerState {

    /**
     * Keyed by player UUID, so a state stays reachable across Player object instances until remove
     * is called.
     */
    private static final HashMap STATES = new HashMap();

    public long lastBlockTick;
    public long lastPlaceTick;
    public long lastBreakTick;
    public long lastInteractTick;
    public long lastUseTick;
    public long lastSwingTick;
    public long lastSneakTick;
    public long lastJumpTick;
    public long lastMoveTick;
    @Nullable
    public BlockFace targetFace;
    @Nullable
    public Block targetBlock;
    /**
     * Starts out empty, so getEntity returns null before setEntity; the weak reference also lets
     * the entity be collected, after which getEntity returns null again.
     */
    private WeakReference entityRef = new WeakReference(null);

    @Nullable
    public static PlayerState find(final Player player) {
        return (PlayerState) PlayerState.STATES.get(player.getUniqueId());
    }

    public static PlayerState create(final Player player) {
        // Replaces any previous state held for this player and returns the new one.
        final PlayerState state = new PlayerState();
        PlayerState.STATES.put(player.getUniqueId(), state);
        return state;
    }

    public static void remove(final Player player) {
        PlayerState.STATES.remove(player.getUniqueId());
    }

    public void setEntity(final Entity entity) {
        entityRef = new WeakReference(entity);
    }

    @Nullable
    public Entity getEntity() {
        return (Entity) entityRef.get();
    }
}
