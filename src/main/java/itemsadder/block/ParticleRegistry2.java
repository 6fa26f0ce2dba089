/*
 * Maps "namespace:key" strings to Bukkit Particle constants once, when the class loads. It then
 * resolves names that may omit the namespace against that map.
 */
package itemsadder.block;

import java.util.HashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.Particle;

public class ParticleRegistry2 implements ParticleLookup {
    /**
     * Raw map from "namespace:key" to Particle, written only by the static block.
     */
    final static HashMap particlesByKey = new HashMap();

    static {
        Particle[] particles = Particle.values();
        int count = particles.length;

        for(int i = 0; i < count; ++i) {
            Particle p = particles[i];

            // Any particle whose getKey throws UnsupportedOperationException is left out of the
            // map.
            try {
                NamespacedKey key = p.getKey();
                particlesByKey.put(key.getNamespace() + ":" + key.getKey(), p);
            } catch (UnsupportedOperationException e) {
            }
        }

        // Alias so ambient_entity_effect resolves to ENTITY_EFFECT.
        particlesByKey.put("minecraft:ambient_entity_effect", Particle.ENTITY_EFFECT);
    }

    public ParticleRegistry2() {
    }

    @Override
    public Particle findParticle(String name) {
        // A name with no colon gets the minecraft: prefix, so "flame" becomes "minecraft:flame". A
        // name that has a namespace is used as given, and an unknown name returns null.
        if (!name.contains(":") && !name.startsWith("minecraft:")) {
            name = "minecraft:" + name;
        }

        return (Particle)particlesByKey.get(name);
    }
}
