// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.biome;

// Settings the plug-in only copies from one biome to another are kept as plain objects.
import java.util.Optional;

public class Biome {
    public final ClimateSettings climateSettings;
    private final BiomeSpecialEffects specialEffects;
    private final Object mobSettings, generationSettings;

    public Biome() {
        this(new ClimateSettings(true, 0.8f, null, 0.4f), new BiomeSpecialEffects.Builder().build(), null, null);
    }

    Biome(ClimateSettings climate, BiomeSpecialEffects effects, Object mobSettings, Object generationSettings) {
        this.climateSettings = climate;
        this.specialEffects = effects;
        this.mobSettings = mobSettings;
        this.generationSettings = generationSettings;
    }

    public record ClimateSettings(boolean hasPrecipitation, float temperature, Object temperatureModifier, float downfall) {
    }

    public BiomeSpecialEffects getSpecialEffects() { return specialEffects; }
    public BiomeSpecialEffects i() { return specialEffects; }
    public float getBaseTemperature() { return climateSettings.temperature(); }
    public float h() { return getBaseTemperature(); }
    public Object getMobSettings() { return mobSettings; }
    public Object getGenerationSettings() { return generationSettings; }
    public int getWaterColor() { return specialEffects.getWaterColor(); }
    public int getWaterFogColor() { return specialEffects.getWaterFogColor(); }
    public int getFogColor() { return specialEffects.getFogColor(); }
    public int getSkyColor() { return specialEffects.getSkyColor(); }
    public int g() { return specialEffects.getGrassColorOverride().orElse(0x91BD59); }
    public Optional<Object> getBackgroundMusic() { return specialEffects.getBackgroundMusic(); }
    public Optional<Object> p() { return getBackgroundMusic(); }

    public static class BiomeBuilder {
        private boolean hasPrecipitation = true;
        private float temperature = 0.8f, downfall = 0.4f;
        private Object temperatureModifier, mobSettings, generationSettings;
        private BiomeSpecialEffects effects;

        public BiomeBuilder hasPrecipitation(boolean v) { hasPrecipitation = v; return this; }
        public BiomeBuilder temperature(float v) { temperature = v; return this; }
        public BiomeBuilder downfall(float v) { downfall = v; return this; }
        public BiomeBuilder specialEffects(BiomeSpecialEffects v) { effects = v; return this; }
        public BiomeBuilder mobSpawnSettings(Object v) { mobSettings = v; return this; }
        public BiomeBuilder generationSettings(Object v) { generationSettings = v; return this; }
        public BiomeBuilder temperatureAdjustment(Object v) { temperatureModifier = v; return this; }

        public Biome build() {
            return new Biome(new ClimateSettings(hasPrecipitation, temperature, temperatureModifier, downfall),
                    effects != null ? effects : new BiomeSpecialEffects.Builder().build(), mobSettings, generationSettings);
        }
    }
}
