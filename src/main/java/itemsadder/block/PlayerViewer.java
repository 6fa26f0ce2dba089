/*
 * Tracks how one player sees one modeled entity. updateDistance measures the gap from the player
 * to the entity's last location, less the hitbox x size. It also records the view angle and
 * whether the player is seated on the entity. updateVisibility then turns that distance into the
 * in-range and visible flags, so it must run after updateDistance. Far viewers are throttled to
 * every few animator ticks.
 */
package itemsadder.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerViewer {
    public Player player;
    private final ModeledEntity context;
    private boolean inRange, fullyVisible, partlyVisible;
    double distance;
    double angle;
    private boolean forcedVisible; 
    boolean alwaysShown;

    public PlayerViewer(Player player, ModeledEntity context) {
        this.player = player;
        this.context = context;
        // Starts in range, so a new viewer counts as visible before its first update.
        this.inRange = true;
    }

    public boolean isVisible() {
        return inRange || forcedVisible;
    }

    public synchronized boolean isFullyVisible() {
        return fullyVisible;
    }

    public synchronized boolean isPartlyVisible() {
        return partlyVisible;
    }
    
    public void updateDistance() {
        Location loc = player.getLocation();
        if (Objects.equals(loc.getWorld(), context.getLastLocation().getWorld())) {
            double rawDistance = loc.distance(context.getLastLocation());
            if (context.getModelData().hitboxSize != null) {
                // Distance is measured to the hitbox edge and clamped at zero: 5 blocks away with
                // a hitbox x of 1.5 gives 3.5.
                distance = Math.max(rawDistance - context.getModelData().hitboxSize.x, 0);
            } else {
                distance = rawDistance;
            }
            angle = LocationUtils.angleBetween(loc, context.getLastLocation());
        } else {
            // -1 marks a viewer in another world, which updateVisibility treats as out of range.
            distance = -1;
            angle = -1;
        }
        forcedVisible = EntityManager.getInstance().isSeatedOn(player, context);
    }

    public void updateVisibility() {
        if (!player.getWorld().equals(context.getWorld())) {
            inRange = false;
            fullyVisible = false;
            partlyVisible = false;
            return;
        }

        if (distance == -1) {
            inRange = false;
            fullyVisible = false;
            partlyVisible = false;
        } else {
            inRange = isWithinRange(distance);
            if (inRange) {
                fullyVisible = !isThrottled();
                partlyVisible = !isThrottled();
            } else {
                fullyVisible = false;
                partlyVisible = false;
            }
        }
    }
    
    // Far viewers only get updates on some ticks
    boolean isThrottled() {
        int k = (int) context.getAnimator().tickCount;
        boolean throttled = false;
        // At distance 55 and tick 12, 12 % 6 is 0, so the update goes through; at tick 13 it is
        // skipped. Under 30 blocks nothing is throttled.
        if (distance >= 70) {
            throttled = k % 9 != 0;
        } else if (distance >= 60) {
            throttled = k % 8 != 0;
        } else if (distance >= 50) {
            throttled = k % 6 != 0;
        } else if (distance >= 30) {
            throttled = k % 2 != 0;
        }
        return throttled;
    }
    
    boolean isWithinRange(double dist) {
        // Within 2 blocks always counts as in range and at or past the view distance never does.
        // In between, the view cone decides.
        if (dist <= 2) return true;
        if (dist >= context.viewDistance) return false;
        return context.isInViewCone(player);
    }
    
    public boolean isNear() {
        return distance >= 0 && distance <= 30;
    }

    public boolean isAlwaysShown() {
        return alwaysShown;
    }
}
