// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
}
