package itemsadder.block;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

/**
 * Spawns a custom entity where the game spawns one of the populator's vanilla types, when the
 * place and moment match: world, biome, weather, time of day, light level and location range.
 */
public class EntityPopulator {
    public final EntitySettings entity;
    public final float chance;
    public final int amount;
    public final List<NamespacedKey> biomes;
    public final List<String> worlds;
    public final SpawnLogic spawnLogic;
    @Nullable
    public final LocationRange locationRange;
    public final List<Weather> weather;
    public final List<IntRange> times;
    @Nullable
    public final IntRange lightLevel;

    EntityPopulator(EntityPopulatorBuilder b) {
        this.entity = b.entity;
        this.chance = b.chance;
        this.amount = b.amount;
        this.biomes = b.biomes;
        this.worlds = b.worlds;
        this.spawnLogic = b.spawnLogic;
        this.locationRange = b.locationRange;
        this.weather = b.weather;
        this.times = b.times;
        this.lightLevel = b.lightLevel;
    }

    public static EntityPopulatorBuilder builder() {
        return new EntityPopulatorBuilder();
    }

    /**
     * Whether a natural spawn of this type at this location may be used; the chance is not rolled
     * here.
     */
    public boolean matches(EntityType type, Location location) {
        if (!spawnLogic.types.contains(type)) return false;
        if (!worlds.isEmpty() && !worlds.contains(location.getWorld().getName())) return false;
        if (!biomes.isEmpty() && !biomes.contains(location.getBlock().getBiome().getKey())) return false;
        if (!weather.isEmpty() && !weather.contains(Weather.fromLocation(location))) return false;
        if (!times.isEmpty()) {
            int time = (int) location.getWorld().getTime();
            if (times.stream().noneMatch(range -> range.contains(time))) return false;
        }
        if (lightLevel != null && !lightLevel.contains(location.getBlock().getLightLevel())) return false;
        return locationRange == null || locationRange.contains(location);
    }

    /**
     * Rolls the chance in percent.
     */
    public boolean rollChance() {
        return ThreadLocalRandom.current().nextFloat() * 100.0F < chance;
    }

    public void spawn(Location location) {
        for (int i = 0; i < amount; i++) {
            EntityManager.getInstance().spawnAtLocation(entity.getModelId(), location, false);
        }
    }
}
