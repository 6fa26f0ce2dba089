package itemsadder.block;

import org.bukkit.Particle;

/**
 * Finds a particle by its namespaced key, such as "minecraft:flame".
 */
public interface ParticleLookup {
    Particle findParticle(String name);
}
