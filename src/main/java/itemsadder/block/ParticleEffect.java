/*
 * Particle effect fired at an animation keyframe, placed at a locator bone. The particle type is
 * resolved once, by name, at construction. The spawn methods then send it either to nearby players
 * in the world or to a single player.
 */
package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

public class ParticleEffect extends AnimationEffect {
    public Bone locator;
    public Particle particle;
    public float speed;
    public int count;
    /**
     * Spread on each axis, passed straight to spawnParticle.
     */
    float deltaX, deltaY, deltaZ;

    public ParticleEffect(Bone locator, String particleName, float speed, int count, float deltaX, float deltaY, float deltaZ) {
        this.locator = locator;
        this.particle = ParticleRegistry.particleLookup().findParticle(particleName);
        // An unknown name is only logged. The particle then stays null, and every spawn method
        // returns without sending anything.
        if (this.particle == null) {
            PluginLogger.error("Unknown particle '" + particleName + "' for locator " + locator.getNamespacedID());
        }
        this.speed = speed;
        this.count = count;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaZ = deltaZ;
    }

    @Override
    public void apply(Location location) {
        if (this.particle == null)
            return;

        // Only players in the location's world who are closer than 32 blocks receive the particle.
        for (Player p : location.getWorld().getPlayers()) {
            if (location.distance(p.getLocation()) < 32.0d)
                p.spawnParticle(this.particle, location, this.count, this.deltaX, this.deltaY, this.deltaZ, this.speed);
        }
    }

    /**
     * Spawns at the given coordinates, but the 32-block range is measured from location, not from
     * x, y, z.
     */
    public void spawnAt(Location location, double x, double y, double z) {
        if (this.particle == null)
            return;

        for (Player p : location.getWorld().getPlayers()) {
            if (location.distance(p.getLocation()) < 32.0d)
                p.spawnParticle(this.particle, x, y, z, this.count, this.deltaX, this.deltaY, this.deltaZ, this.speed);
        }
    }

    /**
     * Sends to this one player with no distance check.
     */
    public void spawnFor(Player player, double x, double y, double z) {
        if (this.particle == null)
            return;
        player.spawnParticle(this.particle, x, y, z, this.count, this.deltaX, this.deltaY, this.deltaZ, this.speed);
    }
}
