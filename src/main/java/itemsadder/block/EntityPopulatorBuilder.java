package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.Nullable;

/**
 * Builder of EntityPopulator; build rejects a populator without an entity or spawn logic.
 */
public class EntityPopulatorBuilder {
    EntitySettings entity;
    float chance;
    int amount = 1;
    List<NamespacedKey> biomes = new ArrayList<>();
    List<String> worlds = new ArrayList<>();
    SpawnLogic spawnLogic;
    @Nullable
    LocationRange locationRange;
    List<Weather> weather = new ArrayList<>();
    List<IntRange> times = new ArrayList<>();
    @Nullable
    IntRange lightLevel;

    EntityPopulatorBuilder() {
    }

    public EntityPopulatorBuilder setEntity(EntitySettings entity) {
        this.entity = entity;
        return this;
    }

    public EntityPopulatorBuilder setChance(float chance) {
        this.chance = chance;
        return this;
    }

    public EntityPopulatorBuilder setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public EntityPopulatorBuilder setBiomes(List<NamespacedKey> biomes) {
        this.biomes = biomes;
        return this;
    }

    public EntityPopulatorBuilder setWorlds(List<String> worlds) {
        this.worlds = worlds;
        return this;
    }

    public EntityPopulatorBuilder setSpawnLogic(SpawnLogic spawnLogic) {
        this.spawnLogic = spawnLogic;
        return this;
    }

    public EntityPopulatorBuilder setLocationRange(@Nullable LocationRange locationRange) {
        this.locationRange = locationRange;
        return this;
    }

    public EntityPopulatorBuilder setWeather(List<Weather> weather) {
        this.weather = weather;
        return this;
    }

    public EntityPopulatorBuilder setTimes(List<IntRange> times) {
        this.times = times;
        return this;
    }

    public EntityPopulatorBuilder setLightLevel(@Nullable IntRange lightLevel) {
        this.lightLevel = lightLevel;
        return this;
    }

    public EntityPopulator build() {
        if (entity == null) throw new IllegalArgumentException("Missing entity.");
        if (spawnLogic == null || spawnLogic.method == null) throw new IllegalArgumentException("Missing spawn logic.");
        return new EntityPopulator(this);
    }
}
