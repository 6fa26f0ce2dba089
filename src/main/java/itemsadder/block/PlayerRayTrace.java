package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the player's line of sight in small steps up to a range and remembers the first block
 * that is not passable and the first other entity whose box holds the point.
 */
public class PlayerRayTrace {
    private final Player player;
    private final double range;
    private final double step;
    private boolean disabled;
    @Nullable
    private Block hitBlock;
    @Nullable
    private Entity hitEntity;
    @Nullable
    private Location hitLocation;

    public PlayerRayTrace(Player player, double range) {
        this(player, range, 0.1D);
    }

    public PlayerRayTrace(Player player, double range, double step) {
        this.player = player;
        this.range = range;
        this.step = step;
    }

    public static PlayerRayTrace create(Player player, double range, double step) {
        return new PlayerRayTrace(player, range, step);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Returns whether something of the target kind was hit; the first hit along the line wins.
     */
    public boolean trace(TraceTarget target) {
        hitBlock = null;
        hitEntity = null;
        hitLocation = null;
        if (disabled) {
            return false;
        }
        boolean blocks = target != TraceTarget.ENTITY;
        boolean entities = target != TraceTarget.BLOCK;
        Location eye = player.getEyeLocation();
        Vector direction = eye.getDirection().normalize();
        for (double d = 0; d <= range; d += step) {
            Location point = eye.clone().add(direction.clone().multiply(d));
            if (entities) {
                for (Entity entity : point.getWorld().getNearbyEntities(point, 1.0, 1.0, 1.0)) {
                    if (entity != player && entity.getBoundingBox().contains(point.toVector())) {
                        hitEntity = entity;
                        hitLocation = point;
                        return true;
                    }
                }
            }
            if (blocks) {
                Block block = point.getBlock();
                if (!block.isPassable()) {
                    hitBlock = block;
                    hitLocation = point;
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasHit() {
        return hitLocation != null;
    }

    public boolean hasHitBlock() {
        return hitBlock != null;
    }

    public boolean hasHitEntity() {
        return hitEntity != null;
    }

    @Nullable
    public Block getHitBlock() {
        return hitBlock;
    }

    @Nullable
    public Entity getHitEntity() {
        return hitEntity;
    }

    @Nullable
    public Location getHitLocation() {
        return hitLocation;
    }
}
