// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType NOTE = new SimpleParticleType("note");
    public static final SimpleParticleType POOF = new SimpleParticleType("poof");
    public static final SimpleParticleType PORTAL = new SimpleParticleType("portal");
    public static final SimpleParticleType RAIN = new SimpleParticleType("rain");
}
