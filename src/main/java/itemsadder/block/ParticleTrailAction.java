/*
 * Draws a particle line from beside the player's eye to whatever the player looks at. When the ray
 * trace hits nothing, the line ends at a point at the configured distance instead. The start and
 * end are fixed first; an asynchronous repeating task then spawns one particle per run along the
 * line, shown to nearby players.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public class ParticleTrailAction extends ItemAction
{
    public final Particle particle;
    public final int distance;

    public ParticleTrailAction(Particle particle, int distance)
    {
        this.particle = particle;
        this.distance = distance;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack stack, final Player player){
        // The line is cut into 10 equal steps, so on a 20-block line each step is 2 blocks.
        int steps = 10;

        final Location eyeLocation = player.getEyeLocation();
        Location endLocation = null;

        // The trail starts beside the hand holding the item
        Location leftHand;
        if(CustomItem.isSameItem(stack, player.getInventory().getItemInMainHand())) {
            // Location.add changes eyeLocation itself and returns it, so leftHand is the same
            // object, moved half a block sideways from the eye.
            leftHand = eyeLocation.add(leftVector(player).multiply(0.5f));
        }
        else {
            leftHand = eyeLocation.add(rightVector(player).multiply(0.5f));
        }

        PlayerRayTrace rayTrace = new PlayerRayTrace(player, distance);
        if(rayTrace.trace(TraceTarget.ENTITY_AND_BLOCK)) {
            if(rayTrace.hasHit()) {
                endLocation = rayTrace.getHitLocation();
            }
        }
        if(endLocation == null) {
            // The fallback end is the eye position plus the look direction scaled by distance; a
            // distance of 10 puts it 10 blocks ahead.
            endLocation = player.getEyeLocation().add(player.getLocation().getDirection().multiply(distance));
        }
        final double stepDistance = leftHand.distance(endLocation) / steps;

        final int[] currStep = {0};
        final Location particleEndLocation = endLocation;
        Bukkit.getScheduler().runTaskTimerAsynchronously(Main.getInstance(), (task) -> {
            // The run that finds currStep at 10 cancels the task but still spawns its particle.
            // Points 0 to 10 are drawn, 11 in all, and the last one sits at the end point.
            if (currStep[0] >= steps) {
                task.cancel();
            }

            Location step = leftHand.clone();
            // The offset from the start is the unit direction times currStep * stepDistance, so
            // step 3 of a 20-block line sits 6 blocks along it.
            Vector moveStep = particleEndLocation.toVector().subtract(leftHand.toVector()).normalize().multiply(currStep[0] * stepDistance);
            step.add(moveStep.getX(), moveStep.getY(), moveStep.getZ());

            spawnParticles(particle, step, 1, 0, 0, 0, 0);
            currStep[0]++;
        }, 0, 0);
        return ItemResult.success();
    }

    private static Vector leftVector(Player player) {
        Vector direction = player.getLocation().getDirection().normalize();
        // Gives a horizontal vector perpendicular to the look direction: for a direction of (0, 0,
        // 1) it returns (-1, 0, 0), and rightVector returns (1, 0, 0).
        return (new Vector(-direction.getZ(), 0.0D, direction.getX())).normalize();
    }

    public static Vector rightVector(Player player) {
        Vector direction = player.getLocation().getDirection().normalize();
        return (new Vector(direction.getZ(), 0.0D, -direction.getX())).normalize();
    }

    public static void spawnParticles(@NotNull Particle particle, @NotNull Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Each particle is sent only to the players that getNearbyPlayers returns for a radius of
        // 32 around its point.
        for(Player pl : LocationUtils.getNearbyPlayers(location, 32)) {
            pl.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
        }
    }
}
