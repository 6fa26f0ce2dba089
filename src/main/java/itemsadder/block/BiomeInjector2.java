/*
 * Moves biome data between Bukkit calls and the server's biome registry and chunk storage. A
 * namespace and key are resolved to a registry holder. setLocationData writes that holder into one
 * chunk section, marks the chunk unsaved and resends its biomes; getBlockKey reads a block's biome
 * back as an id string. hasAll adds new biomes to the live registry: it unfreezes it through
 * reflection, installs an intrusive-holder map, registers definitions built on the plains
 * template, then clears the map and refreezes the registry in a finally block.
 */
package itemsadder.block;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.CraftChunk;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields, so every call reads the current server registry.
 */
public class BiomeInjector2 implements WorldDataService {

    @Nullable
    @Override
    public Object loadData(String namespace, String key) {
        return this.lookupBiomeHolder(namespace, key);
    }

    /**
     * Returns the biome's holder, or null when no entry has that id; invalid characters in either
     * part make ResourceLocation creation throw before any lookup.
     */
    @Nullable
    public Holder lookupBiomeHolder(String namespace, String key) {

        return MinecraftServer.getServer().registryAccess().registryOrThrow(Registries.BIOME).getHolder(ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(namespace, key))).orElse(null);
    }

    /**
     * Reads the biome at the block's coordinates and maps its value back to a registry id, so a
     * plains block gives "minecraft:plains"; a biome value with no registry key gives null.
     */
    @Override
    public String getBlockKey(Block block) {

        LevelChunk levelChunk = BiomeInjector2.toLevelChunk(block.getChunk());
        if (levelChunk != null) {
            Holder<Biome> holder = levelChunk.getLevel().getBiome(new BlockPos(block.getX(), block.getY(), block.getZ()));
            ResourceLocation resourceLocation = MinecraftServer.getServer().registryAccess().registryOrThrow(Registries.BIOME).getKey(holder.value());
            if (resourceLocation == null) {
                return null;
            }
            return resourceLocation.toString();
        }

        return null;
    }

    /**
     * The cast requires a CraftChunk; the handle is requested at FULL status.
     */
    public static LevelChunk toLevelChunk(Chunk chunk) {

        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    @Override
    public void setBlockData(Block block, String namespace, String key) {

        this.setLocationData(block.getLocation(), namespace, key, true);
    }

    /**
     * A missing biome id or a location with no world returns silently before any chunk is touched.
     */
    @Override
    public void setLocationData(Location location, String namespace, String key, boolean refresh) {

        CraftWorld world = (CraftWorld) location.getWorld();
        Holder<Biome> biome = this.lookupBiomeHolder(namespace, key);
        if (biome == null) {
            return;
        }
        if (world == null) {
            return;
        }
        LevelChunk chunk = BiomeInjector2.toLevelChunk(location.getChunk());
        // Only the block Y picks the section, and the loop below fills all 64 biome cells, so the
        // whole 16-block-tall section across the chunk changes, not one block.
        LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(location.getBlockY()));
        // Biomes are stored in 4x4x4 cells per section
        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 4; ++y) {
                for (int z = 0; z < 4; ++z) {
                    section.setBiome(x, y, z, biome);
                }
            }
        }
        // Marking the chunk unsaved gets the new biomes written on the next save, and the resend
        // updates players already viewing the chunk, who would otherwise keep the old biome data.
        chunk.setUnsaved(true);
        world.getHandle().getChunkSource().chunkMap.resendBiomesForChunks(List.of(chunk));
    }

    /**
     * Sends a full chunk-with-light packet, skipped when the player's connection is already
     * closed.
     */
    @Override
    public void sendChunkTo(Chunk chunk, Player p) {

        LevelChunk levelChunk = BiomeInjector2.toLevelChunk(chunk);
        ServerGamePacketListenerImpl connection = ((CraftPlayer) p).getHandle().connection;
        if (!connection.isDisconnected()) {
            connection.send(new ClientboundLevelChunkWithLightPacket(levelChunk, levelChunk.getLevel().getChunkSource().getLightEngine(), null, null));
        }
    }

    /**
     * Registers each listed BiomeDefinition not yet in the registry and returns true only if at
     * least one was added; an empty list returns false untouched, and ids already present add
     * nothing to the count.
     */
    @Override
    public boolean hasAll(List values) {
        if (values.isEmpty()) {
            return false;
        }
        // Both MappedRegistry fields are located by declared type and index rather than by name.
        final var field_unregisteredIntrusiveHolders = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Map.class, 5);
        if (field_unregisteredIntrusiveHolders == null) {
            throw new RuntimeException("Error injecting blocks: field_unregisteredIntrusiveHolders is null");
        }
        final var writableNoteblock = (MappedRegistry) ((RegistryAccess) MinecraftServer.getServer().registryAccess()).registryOrThrow(Registries.BIOME);
        Field field_frozen;
        try {
            // Unfreeze the registry so new entries can be registered
            field_frozen = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Boolean.TYPE, 0);
            if (field_frozen == null) {
                throw new RuntimeException("Error injecting Biome: field_frozen is null");
            }
            // This runs before the try/finally, so a failure here throws without any refreeze
            // attempt.
            field_frozen.set(writableNoteblock, false);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e1) {
            PluginLogger.warn("Error injecting Biome: " + e1.getMessage());
            throw new RuntimeException(e1);
        }
        final var count = new AtomicInteger();
        try {
            try {
                // createIntrusiveHolder only works while this map exists, so a fresh map is
                // installed before the loop and set back to null after it.
                field_unregisteredIntrusiveHolders.set(writableNoteblock, new IdentityHashMap<>());
            } catch (Throwable e2) {
                throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", e2);
            }
            final var hasChanged = new AtomicBoolean();
            for (final var biome : (List<BiomeDefinition>) values) {
                try {
                    final var nmsId = ResourceLocation.fromNamespaceAndPath(biome.getNamespace(), biome.getPath());
                    final var ftId = ResourceKey.create(Registries.BIOME, nmsId);
                    // For ids already registered only water color is compared, the one property
                    // taken from the definition. The first mismatch, say stored 4159204 against
                    // 65280, logs a restart warning and sets hasChanged, so later existing ids
                    // skip the check and at most one warning appears per call.
                    if (writableNoteblock.containsKey(ftId)) {
                        if (hasChanged.get()) {
                            continue;
                        }
                        final var waterColor = biome.getWaterColor();
                        Optional.ofNullable((Biome) writableNoteblock.get(ftId)).ifPresent(i -> {
                            if (i.getWaterColor() != waterColor) {
                                PluginLogger.warn("Biome '" + biome.getNamespace() + ":" + biome.getPath() + "' properties changed. Restart the server to apply.");
                                hasChanged.set(true);
                            }
                        });
                        continue;
                    }
                    // Every setting but water color comes from minecraft:plains, so without it the
                    // definition is skipped.
                    Holder<Biome> defaultHolder = this.lookupBiomeHolder("minecraft", "plains");
                    if (defaultHolder == null) {
                        PluginLogger.warn("Failed to find plains biome in Minecraft registry. Cannot register custom biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.");
                        continue;
                    }
                    // Optional plains values, these overrides and the ambient effects and music
                    // below, reach the builder only when present.
                    Integer foliageColorOverride = defaultHolder.value().getSpecialEffects().getFoliageColorOverride().orElse(null);
                    Integer grassColorOverride = defaultHolder.value().getSpecialEffects().getGrassColorOverride().orElse(null);

                    BiomeSpecialEffects.Builder effectsBuilder = new BiomeSpecialEffects.Builder()
                            .fogColor(defaultHolder.value().getSpecialEffects().getFogColor())
                            .waterColor(biome.getWaterColor())
                            .waterFogColor(defaultHolder.value().getSpecialEffects().getWaterFogColor())
                            .skyColor(defaultHolder.value().getSpecialEffects().getSkyColor())
                            .grassColorModifier(defaultHolder.value().getSpecialEffects().getGrassColorModifier());
                    if (foliageColorOverride != null) {
                        effectsBuilder.foliageColorOverride(foliageColorOverride);
                    }
                    if (grassColorOverride != null) {
                        effectsBuilder.grassColorOverride(grassColorOverride);
                    }
                    defaultHolder.value().getSpecialEffects().getAmbientParticleSettings().ifPresent(effectsBuilder::ambientParticle);
                    defaultHolder.value().getSpecialEffects().getAmbientLoopSoundEvent().ifPresent(effectsBuilder::ambientLoopSound);
                    defaultHolder.value().getSpecialEffects().getAmbientMoodSettings().ifPresent(effectsBuilder::ambientMoodSound);
                    defaultHolder.value().getSpecialEffects().getAmbientAdditionsSettings().ifPresent(effectsBuilder::ambientAdditionsSound);
                    defaultHolder.value().getBackgroundMusic().ifPresent(effectsBuilder::backgroundMusic);

                    final var effects = effectsBuilder.build();
                    // Temperature is set twice; the builder keeps the later, climate-settings
                    // value.
                    final var biomeRegistered = new Biome.BiomeBuilder()
                            .hasPrecipitation(defaultHolder.value().climateSettings.hasPrecipitation())
                            .temperature(defaultHolder.value().getBaseTemperature())
                            .downfall(defaultHolder.value().climateSettings.downfall())
                            .specialEffects(effects)
                            .mobSpawnSettings(defaultHolder.value().getMobSettings())
                            .generationSettings(defaultHolder.value().getGenerationSettings())
                            .temperatureAdjustment(defaultHolder.value().climateSettings.temperatureModifier())
                            .temperature(defaultHolder.value().climateSettings.temperature())
                            .build();
                    // register takes this holder back out of the intrusive map for the same Biome
                    // object and returns the Holder.Reference whose tags are bound below.
                    writableNoteblock.createIntrusiveHolder(biomeRegistered);
                    final var returnValue = writableNoteblock.register(ftId,
                            biomeRegistered,
                            RegistrationInfo.BUILT_IN);

                    HashSet<TagKey<Biome>> tagset = new HashSet<>();
                    Holder.direct(biomeRegistered).tags().forEach(tagset::add);

                    // bindTags is not public, so it is called reflectively, falling back to a
                    // package-private void method taking a Collection when the name is not found.
                    Method method_bindTags = ReflectionUtil.findMethod(Holder.Reference.class, "bindTags", Collection.class);
                    if (method_bindTags == null) {
                        method_bindTags = ReflectionUtil.findMethodByModifier(void.class, Holder.Reference.class, AccessModifier.PACKAGE_PRIVATE, Collection.class);
                    }

                    if (method_bindTags == null) {
                        throw new RuntimeException("Error injecting Biome: method_bindTags is null");
                    }
                    // Any failure in these steps is caught per definition, so the remaining
                    // definitions are still processed and counted.
                    method_bindTags.invoke(returnValue, tagset);
                    PluginLogger.devLog("Injected Biome into Minecraft Registry: " + biome.getNamespace() + ":" + biome.getPath());
                    count.incrementAndGet();
                } catch (Throwable e) {
                    PluginLogger.warn("Error registering Biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.", e);
                }
            }
            // If clearing the map fails the result is false even when biomes were registered.
            try {
                field_unregisteredIntrusiveHolders.set(writableNoteblock, null);
            } catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to reset unregisteredIntrusiveHolders: " + e.getMessage(), e);
                return false;
            }
            return count.get() > 0;
        } finally {
            // The registry is refrozen however the loop ended, including thrown exceptions; a
            // failed refreeze is only logged.
            try {
                field_frozen.set(writableNoteblock, true);
            } catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to freeze registry: " + e.getMessage(), e);
            }
        }
    }
}
