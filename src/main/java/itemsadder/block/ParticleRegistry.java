package itemsadder.block;

import itemsadder.m.NmsProvider;

/**
 * Holds the version-specific ParticleLookup, created on first use.
 */
public final class ParticleRegistry {
    private static ParticleLookup particleLookup;

    private ParticleRegistry() {
    }

    public static ParticleLookup particleLookup() {
        if (particleLookup == null) {
            particleLookup = NmsProvider.createInstance(ParticleLookup.class);
        }
        return particleLookup;
    }
}
