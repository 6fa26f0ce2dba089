// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.biome;

// The optional sound and particle settings are only copied by the plug-in, so they are kept as objects.
import java.util.Optional;

public class BiomeSpecialEffects {
    private int fogColor = 0xC0D8FF, waterColor = 0x3F76E4, waterFogColor = 0x050533, skyColor = 0x78A7FF;
    private Optional<Integer> foliageColorOverride = Optional.empty(), grassColorOverride = Optional.empty(), dryFoliageColorOverride = Optional.empty();
    private Object grassColorModifier, extra;
    private Optional<Object> ambientParticle = Optional.empty(), ambientLoopSound = Optional.empty(), ambientMoodSound = Optional.empty(),
            ambientAdditionsSound = Optional.empty(), backgroundMusic = Optional.empty();

    public int getFogColor() { return fogColor; }
    public int getWaterColor() { return waterColor; }
    public int getWaterFogColor() { return waterFogColor; }
    public int getSkyColor() { return skyColor; }
    public Optional<Integer> getFoliageColorOverride() { return foliageColorOverride; }
    public Optional<Integer> getGrassColorOverride() { return grassColorOverride; }
    public Optional<Integer> g() { return dryFoliageColorOverride; }
    public Object getGrassColorModifier() { return grassColorModifier; }
    public Object h() { return grassColorModifier; }
    public Object n() { return extra; }
    public Object m() { return extra; }
    public Optional<Object> getAmbientParticleSettings() { return ambientParticle; }
    public Optional<Object> getAmbientLoopSoundEvent() { return ambientLoopSound; }
    public Optional<Object> getAmbientMoodSettings() { return ambientMoodSound; }
    public Optional<Object> getAmbientAdditionsSettings() { return ambientAdditionsSound; }
    public Optional<Object> getBackgroundMusic() { return backgroundMusic; }

    public static class Builder {
        private final BiomeSpecialEffects e = new BiomeSpecialEffects();

        public Builder fogColor(int v) { e.fogColor = v; return this; }
        public Builder waterColor(int v) { e.waterColor = v; return this; }
        public Builder waterFogColor(int v) { e.waterFogColor = v; return this; }
        public Builder skyColor(int v) { e.skyColor = v; return this; }
        public Builder foliageColorOverride(int v) { e.foliageColorOverride = Optional.of(v); return this; }
        public Builder grassColorOverride(int v) { e.grassColorOverride = Optional.of(v); return this; }
        public Builder g(int v) { e.dryFoliageColorOverride = Optional.of(v); return this; }
        public Builder grassColorModifier(Object v) { e.grassColorModifier = v; return this; }
        public Builder a(Object v) { e.extra = v; return this; }
        public Builder ambientParticle(Object v) { e.ambientParticle = Optional.ofNullable(v); return this; }
        public Builder ambientLoopSound(Object v) { e.ambientLoopSound = Optional.ofNullable(v); return this; }
        public Builder ambientMoodSound(Object v) { e.ambientMoodSound = Optional.ofNullable(v); return this; }
        public Builder ambientAdditionsSound(Object v) { e.ambientAdditionsSound = Optional.ofNullable(v); return this; }
        public Builder backgroundMusic(Object v) { e.backgroundMusic = Optional.ofNullable(v); return this; }
        public BiomeSpecialEffects build() { return e; }
        public BiomeSpecialEffects b() { return build(); }
    }
}
