/*
 * Connects Bukkit blocks and locations to the server's biome registry and chunk biome storage. Ids
 * are resolved to registry holders. setLocationData stamps a holder over one chunk section and,
 * when asked, resends the chunk's biomes; getBlockKey turns a block's biome back into an id
 * string. hasAll injects new biomes into the running registry by reflection: unfreeze, install an
 * intrusive-holder map, register definitions copied from plains with their own water color, clear
 * the map, and refreeze in a finally block.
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
import net.minecraft.core.Registry;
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
import org.bukkit.craftbukkit.v1_20_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless; each call goes to the current server registry.
 */
public class BiomeInjectorR4 implements WorldDataService {

    @Nullable
    @Override
    public Object loadData(String namespace, String key) {
        return this.lookupHolder(namespace, key);
    }

    /**
     * Gives the holder for the id, or null when the biome registry lacks it; the ResourceLocation
     * constructor throws on invalid characters before the lookup runs.
     */
    @Nullable
    public Holder lookupHolder(String namespace, String key) {

        return MinecraftServer.getServer().registryAccess().registryOrThrow(Registries.BIOME).getHolder(ResourceKey.create(Registries.BIOME, new ResourceLocation(namespace, key))).orElse(null);
    }

    /**
     * The biome at the block position is mapped back to its registry key, so a plains block
     * returns "minecraft:plains"; an unkeyed biome value returns null.
     */
    @Override
    public String getBlockKey(Block block) {

        LevelChunk levelChunk = BiomeInjectorR4.toLevelChunk(block.getChunk());
        if (levelChunk != null) {
            Holder<Biome> holder = levelChunk.getLevel().getBiome(new BlockPos(block.getX(), block.getY(), block.getZ()));
            ResourceLocation resourceLocation = ((Registry) MinecraftServer.getServer().registryAccess().registryOrThrow(Registries.BIOME)).getKey(holder.value());
            if (resourceLocation == null) {
                return null;
            }
            return resourceLocation.toString();
        }

        return null;
    }

    /**
     * Needs a CraftChunk argument; the handle is fetched at FULL status.
     */
    public static LevelChunk toLevelChunk(Chunk chunk) {

        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    @Override
    public void setBlockData(Block block, String namespace, String key) {

        this.setLocationData(block.getLocation(), namespace, key, true);
    }

    /**
     * Returns without changes when the biome id is unknown or the location has no world.
     */
    @Override
    public void setLocationData(Location location, String namespace, String key, boolean refresh) {

        CraftWorld world = (CraftWorld) location.getWorld();
        Holder<Biome> biome = this.lookupHolder(namespace, key);
        if (biome == null) {
            return;
        }
        if (world == null) {
            return;
        }
        LevelChunk chunk = BiomeInjectorR4.toLevelChunk(location.getChunk());
        // The section comes from the block Y alone, and all 64 biome cells are filled, so the
        // entire 16-block-tall section of the chunk takes the biome.
        LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(location.getBlockY()));
        // Biomes are stored in 4x4x4 cells per section
        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 4; ++y) {
                for (int z = 0; z < 4; ++z) {
                    section.setBiome(x, y, z, biome);
                }
            }
        }
        // The unsaved flag makes the change persist on the next save even when no resend follows.
        chunk.setUnsaved(true);
        // With refresh false, as callers batching edits might pass, players keep the old biomes
        // until the chunk is sent again, for example through sendChunkTo; setBlockData always
        // passes true.
        if (refresh) {
            world.getHandle().getChunkSource().chunkMap.resendBiomesForChunks(List.of(chunk));
        }
    }

    /**
     * Sends the chunk with its light data, only while the player's connection is still open.
     */
    @Override
    public void sendChunkTo(Chunk chunk, Player p) {

        LevelChunk levelChunk = BiomeInjectorR4.toLevelChunk(chunk);
        ServerGamePacketListenerImpl connection = ((CraftPlayer) p).getHandle().connection;
        if (!connection.isDisconnected()) {
            connection.send(new ClientboundLevelChunkWithLightPacket(levelChunk, levelChunk.getLevel().getChunkSource().getLightEngine(), null, null));
        }
    }

    /**
     * Adds every listed BiomeDefinition missing from the registry and reports whether at least one
     * was added; an empty list gives false without reflection, and existing ids never increase the
     * count.
     */
    @Override
    public boolean hasAll(List values) {
        if (values.isEmpty()) {
            return false;
        }
        // The intrusive-holder map and frozen flag are found by field type and index, not by name.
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
            // This sits outside the try/finally, so failing here throws with no refreeze attempt.
            field_frozen.set(writableNoteblock, false);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e1) {
            PluginLogger.warn("Error injecting Biome: " + e1.getMessage());
            throw new RuntimeException(e1);
        }
        final var count = new AtomicInteger();
        try {
            try {
                // Intrusive holders can only be created while this map is set, so it is filled
                // before the loop and cleared after.
                field_unregisteredIntrusiveHolders.set(writableNoteblock, new IdentityHashMap<>());
            } catch (Throwable e2) {
                throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", e2);
            }
            final var hasChanged = new AtomicBoolean();
            for (final var biome : (List<BiomeDefinition>) values) {
                try {
                    final var nmsId = ResourceLocation.fromNamespaceAndPath(biome.getNamespace(), biome.getPath());
                    final var ftId = ResourceKey.create(Registries.BIOME, nmsId);
                    // Existing ids are checked only for water color, the sole value the definition
                    // supplies. A first mismatch, such as stored 4159204 versus 65280, warns that
                    // a restart is needed and sets hasChanged, after which further existing ids
                    // are skipped unchecked, giving at most one warning per call.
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
                    // Without minecraft:plains there is no template for the non-water settings, so
                    // the definition is skipped.
                    Holder<Biome> defaultHolder = this.lookupHolder("minecraft", "plains");
                    if (defaultHolder == null) {
                        PluginLogger.warn("Failed to find plains biome in Minecraft registry. Cannot register custom biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.");
                        continue;
                    }
                    // These overrides, like the ambient particle, sounds and music below, are
                    // copied only when plains defines them.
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
                    // The second temperature call, from the climate settings, overrides the first.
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
                    // The holder created here is taken back out of the intrusive map by register
                    // for the same Biome object, and register returns the Holder.Reference that
                    // gets its tags bound.
                    writableNoteblock.createIntrusiveHolder(biomeRegistered);
                    final var returnValue = writableNoteblock.register(ftId,
                            biomeRegistered,
                            RegistrationInfo.BUILT_IN);

                    HashSet<TagKey<Biome>> tagset = new HashSet<>();
                    Holder.direct(biomeRegistered).tags().forEach(tagset::add);

                    // Looked up by name first, then as a package-private void method taking a
                    // Collection, because bindTags is not public.
                    Method method_bindTags = ReflectionUtil.findMethod(Holder.Reference.class, "bindTags", Collection.class);
                    if (method_bindTags == null) {
                        method_bindTags = ReflectionUtil.findMethodByModifier(void.class, Holder.Reference.class, AccessModifier.PACKAGE_PRIVATE, Collection.class);
                    }

                    if (method_bindTags == null) {
                        throw new RuntimeException("Error injecting Biome: method_bindTags is null");
                    }
                    // Any exception in these steps is caught for this definition alone, leaving
                    // the rest of the list to be processed.
                    method_bindTags.invoke(returnValue, tagset);
                    PluginLogger.devLog("Injected Biome into Minecraft Registry: " + biome.getNamespace() + ":" + biome.getPath());
                    count.incrementAndGet();
                } catch (Throwable e) {
                    PluginLogger.warn("Error registering Biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.", e);
                }
            }
            // A failed reset returns false even if registrations succeeded.
            try {
                field_unregisteredIntrusiveHolders.set(writableNoteblock, null);
            } catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to reset unregisteredIntrusiveHolders: " + e.getMessage(), e);
                return false;
            }
            return count.get() > 0;
        } finally {
            // Runs after both normal completion and exceptions so the registry is frozen again;
            // failure here is only logged.
            try {
                field_frozen.set(writableNoteblock, true);
            } catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to freeze registry: " + e.getMessage(), e);
            }
        }
    }
}
