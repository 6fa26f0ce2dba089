/*
 * Connects a world-data service interface to the server's biome registry and chunk storage. It
 * finds biomes by namespace and key, reports a block's biome as a namespace:path string, fills
 * whole chunk sections with a biome and pushes chunk data to players. hasAll does the
 * registration. It returns early on an empty list; otherwise it unfreezes the biome registry
 * through reflection and adds each missing biome as a plains copy with its own water color. It
 * then resets the intrusive-holder map and freezes the registry again. Writes need the biome to be
 * registered first, because setLocationData ignores unknown keys.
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
import java.util.Set;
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
import org.bukkit.craftbukkit.v1_21_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Has no fields; each method reads the current server's registries and chunks when called.
 */
public class BiomeInjectorR3 implements WorldDataService {
    @Override
    @Nullable
    public Object loadData(String namespace, String key) {
        // Returns the biome holder, or null if the namespace and key are not in the registry.
        return this.getBiomeHolder(namespace, key);
    }

    /**
     * Combines the two parts into a biome registry key, so ("minecraft", "plains") becomes
     * minecraft:plains, and looks it up in the running server's biome registry. An absent entry
     * gives null instead of an exception.
     */
    @Nullable
    public Holder getBiomeHolder(String namespace, String key) {
        MinecraftServer nmsServer = MinecraftServer.getServer();
        RegistryAccess registryAccess = nmsServer.ba();
        Registry<Biome> biomeRegistry = (Registry)registryAccess.e(Registries.BIOME);
        ResourceKey<Biome> nmsKey = (ResourceKey)ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(namespace, key));
        return (Holder)biomeRegistry.a(nmsKey).orElse(null);
    }

    @Override
    public String getBlockKey(final Block block) {
        // getLevelChunk asks for the chunk at FULL status; if the handle is null, the method
        // returns null.
        LevelChunk currentChunk = getLevelChunk(block.getChunk());
        if (currentChunk != null) {
            // Reads the biome at the block's exact coordinates, then looks up that biome value's
            // id in the registry.
            Holder biomeHolder = currentChunk.H().getBiome(new BlockPos(block.getX(), block.getY(), block.getZ()));
            ResourceLocation key = MinecraftServer.getServer().ba().e(Registries.BIOME).getKey((Biome)biomeHolder.value());
            // A biome not found in the registry gives null; otherwise the id comes back as
            // namespace:path, for example "minecraft:plains".
            if (key == null) {
                return null;
            } else {
                return key.toString();
            }
        } else {
            return null;
        }
    }

    /**
     * Turns a Bukkit chunk into the server chunk at FULL status. A chunk that is not a CraftChunk
     * makes the cast throw ClassCastException.
     */
    public static LevelChunk getLevelChunk(final Chunk chunk) {
        return (LevelChunk)((CraftChunk)chunk).getHandle(ChunkStatus.FULL);
    }

    @Override
    public void setBlockData(final Block block, final String namespace, final String key) {
        Location loc = block.getLocation();
        // Block writes reuse the location path, always with refresh set to true.
        setLocationData(loc, namespace, key, true);
    }

    @Override
    public void setLocationData(final Location loc, final String namespace, final String key, final boolean refresh) {
        CraftWorld cw = (CraftWorld)loc.getWorld();
        Holder biomeHolder = this.getBiomeHolder(namespace, key);
        // An unknown biome key or a location without a world leaves everything unchanged.
        if (biomeHolder != null) {
            if (cw == null) {
                return;
            }

            LevelChunk chunk = getLevelChunk(loc.getChunk());
            // Shifting blockY right by 4 gives the section Y and rounds negatives down: Y 70 gives
            // 4, and Y -1 gives -1. The chunk then converts that section Y into an index into its
            // section array.
            LevelChunkSection chunksection = chunk.getSection(chunk.getSectionIndexFromSectionY(loc.getBlockY() >> 4));

            // Fill the whole 4x4x4 biome grid of the section containing the location
            for(int x = 0; x < 4; ++x) {
                for(int y = 0; y < 4; ++y) {
                    for(int z = 0; z < 4; ++z) {
                        // Each of these 64 cells is a 4x4x4 block of biome storage, so together
                        // they span the full 16x16x16 section. The new biome therefore covers the
                        // whole section around the location, not one block.
                        chunksection.setBiome(x, y, z, biomeHolder);
                    }
                }
            }

            chunk.i();
            // Following the chunk call above, the world's chunk map resends biome data for this
            // single chunk so clients get the new biomes.
            cw.getHandle().m().chunkMap.resendBiomesForChunks(List.of(chunk));
        }
    }

    @Override
    public void sendChunkTo(Chunk chunk, final Player player) {
        LevelChunk nmsChunk = getLevelChunk(chunk);
        ServerGamePacketListenerImpl connection = ((CraftPlayer)player).getHandle().f;
        if (!connection.isDisconnected()) {
            // Sends a full chunk packet, with light data from the level's light engine, to this
            // one player; both trailing arguments are null. Disconnected connections are skipped.
            connection.send(new ClientboundLevelChunkWithLightPacket(nmsChunk, nmsChunk.H().S().getLightEngine(), null, null));
        }

    }

    /**
     * Adds each listed biome the registry lacks and returns true if this call added at least one;
     * biomes already present only get a water-color check. With three definitions and one new, the
     * result is true; if all exist, it is false.
     */
    @Override
    public boolean hasAll(List biomes) {
        // An empty list returns false before any reflection, so the registry is never unfrozen for
        // nothing to do.
        if (biomes.isEmpty()) {
            return false;
        }

        // The registry's map of unregistered intrusive holders, looked up by type and position
        Field field_unregisteredIntrusiveHolders = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Map.class, 5);
        // A missing map field stops the method before the registry is altered.
        if (field_unregisteredIntrusiveHolders == null) {
            throw new RuntimeException("Error injecting blocks: field_unregisteredIntrusiveHolders is null");
        }

        MinecraftServer nmsServer = MinecraftServer.getServer();
        RegistryAccess registryAccess = nmsServer.ba();
        // Cast to MappedRegistry because the reflective field lookups below target that class.
        MappedRegistry<Biome> biomeRegistry = (MappedRegistry)registryAccess.e(Registries.BIOME);

        Field field_frozen;
        try {
            // Unfreeze the registry so that new entries can be added
            field_frozen = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Boolean.TYPE, 0);
            if (field_frozen == null) {
                // This exception is not among the types the catch handles, so it propagates
                // unlogged. Reflection errors are logged and rethrown. Either way, frozen has not
                // been cleared yet.
                throw new RuntimeException("Error injecting Biome: field_frozen is null");
            }

            field_frozen.set(biomeRegistry, false);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e) {
            PluginLogger.warn("Error injecting Biome: " + e.getMessage());
            throw new RuntimeException(e);
        }

        AtomicInteger injectedCount = new AtomicInteger();

        // The finally block below re-freezes the registry on every exit from here, including
        // exceptions and the early return false.
        try {
            try {
                // A new identity map lets createIntrusiveHolder store holders keyed by Biome
                // instance. If this fails, the exception is rethrown and the registry is still
                // re-frozen.
                field_unregisteredIntrusiveHolders.set(biomeRegistry, new IdentityHashMap());
            } catch (Throwable e) {
                throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", e);
            }

            // An AtomicBoolean so the ifPresent lambda can set it. After the first mismatch, no
            // further existing biomes are compared, so at most one properties-changed warning is
            // logged per call.
            AtomicBoolean changed = new AtomicBoolean();

            for (BiomeDefinition biome : (List<BiomeDefinition>) biomes) {
                // Each biome is wrapped in its own try, so one failure is logged and the rest
                // still run.
                try {
                    ResourceLocation location = ResourceLocation.fromNamespaceAndPath(biome.getNamespace(), biome.getPath());
                    ResourceKey<Biome> nmsKey = (ResourceKey)ResourceKey.create(Registries.BIOME, location);
                    // Only missing keys are built; keys already present fall through to the
                    // water-color comparison.
                    if (!biomeRegistry.e(nmsKey)) {
                        // New biomes are copies of plains with their own water color
                        Holder vanillaBiome = this.getBiomeHolder("minecraft", "plains");
                        // No plains means no template, so this biome is skipped with a warning and
                        // not counted.
                        if (vanillaBiome == null) {
                            PluginLogger.warn("Failed to find plains biome in Minecraft registry. Cannot register custom biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.");
                        } else {
                            Integer foliageColor = null;
                            BiomeSpecialEffects.Builder biomeSpecialEffectsBuilder = null;
                            Integer grassColor = null;
                            Optional<Integer> colorOverride = ((Biome)vanillaBiome.value()).getSpecialEffects().getFoliageColorOverride();
                            // The foliage and grass overrides are optional on plains; one variable
                            // is reused to read both, and each is copied only if present.
                            if (colorOverride.isPresent()) {
                                foliageColor = (Integer)colorOverride.get();
                            }

                            colorOverride = ((Biome)vanillaBiome.value()).getSpecialEffects().getGrassColorOverride();
                            if (colorOverride.isPresent()) {
                                grassColor = (Integer)colorOverride.get();
                            }

                            // Fog, water fog, sky color and grass modifier are copied from plains,
                            // while water color comes from the definition. Water color is the one
                            // value later compared for changes.
                            biomeSpecialEffectsBuilder = (new BiomeSpecialEffects.Builder()).fogColor(((Biome)vanillaBiome.value()).getSpecialEffects().getFogColor()).waterColor(biome.getWaterColor()).waterFogColor(((Biome)vanillaBiome.value()).getSpecialEffects().getWaterFogColor()).skyColor(((Biome)vanillaBiome.value()).getSpecialEffects().getSkyColor()).grassColorModifier(((Biome)vanillaBiome.value()).getSpecialEffects().getGrassColorModifier()).a(((Biome)vanillaBiome.value()).getSpecialEffects().m());
                            if (foliageColor != null) {
                                biomeSpecialEffectsBuilder.foliageColorOverride(foliageColor);
                            }

                            if (grassColor != null) {
                                biomeSpecialEffectsBuilder.grassColorOverride(grassColor);
                            }

                            ((Biome)vanillaBiome.value()).getSpecialEffects().getAmbientParticleSettings().ifPresent(biomeSpecialEffectsBuilder::ambientParticle);
                            ((Biome)vanillaBiome.value()).getSpecialEffects().getAmbientLoopSoundEvent().ifPresent(biomeSpecialEffectsBuilder::ambientLoopSound);
                            ((Biome)vanillaBiome.value()).getSpecialEffects().getAmbientMoodSettings().ifPresent(biomeSpecialEffectsBuilder::ambientMoodSound);
                            ((Biome)vanillaBiome.value()).getSpecialEffects().getAmbientAdditionsSettings().ifPresent(biomeSpecialEffectsBuilder::ambientAdditionsSound);
                            ((Biome)vanillaBiome.value()).getBackgroundMusic().ifPresent(biomeSpecialEffectsBuilder::a);
                            // Optional ambient particles, sounds, mood, additions and music from
                            // plains were added above only when present; the effects object is
                            // produced here.
                            BiomeSpecialEffects biomeSpecialEffects = biomeSpecialEffectsBuilder.b();
                            // Climate values, mob spawn settings and generation settings all come
                            // from plains.
                            Biome biome1 = (new Biome.BiomeBuilder()).hasPrecipitation(((Biome)vanillaBiome.value()).climateSettings.hasPrecipitation()).temperature(((Biome)vanillaBiome.value()).getBaseTemperature()).downfall(((Biome)vanillaBiome.value()).climateSettings.downfall()).specialEffects(biomeSpecialEffects).mobSpawnSettings(((Biome)vanillaBiome.value()).getMobSettings()).generationSettings(((Biome)vanillaBiome.value()).getGenerationSettings()).temperatureAdjustment(((Biome)vanillaBiome.value()).climateSettings.temperatureModifier()).temperature(((Biome)vanillaBiome.value()).climateSettings.temperature()).build();
                            // The holder is created in the freshly installed map before register
                            // is called with this same Biome instance.
                            biomeRegistry.createIntrusiveHolder(biome1);
                            // Registered as built-in under the new key, and the reference it
                            // returns receives the tags below.
                            Holder.Reference<Biome> injectedBiome = biomeRegistry.register(nmsKey, biome1, RegistrationInfo.BUILT_IN);
                            Set<TagKey<Biome>> tags = new HashSet<>();
                            // Collects the tags that a direct holder of the new biome reports,
                            // with the set dropping duplicates.
                            Holder.direct(biome1).tags().forEach(tags::add);
                            // Fall back to the package-private void method taking a Collection when the name is not found
                            Method method_bindTags = ReflectionUtil.findMethod(Holder.Reference.class, "bindTags", new Class[]{Collection.class});
                            if (method_bindTags == null) {
                                method_bindTags = ReflectionUtil.findMethodByModifier(Void.TYPE, Holder.Reference.class, AccessModifier.PACKAGE_PRIVATE, new Class[]{Collection.class});
                            }

                            if (method_bindTags == null) {
                                throw new RuntimeException("Error injecting Biome: method_bindTags is null");
                            }

                            // Binds the tags reflectively on the registered reference. An
                            // exception here goes to the per-biome catch, so the biome stays
                            // registered but is not counted.
                            method_bindTags.invoke(injectedBiome, tags);
                            PluginLogger.devLog("Injected Biome into Minecraft Registry: " + biome.getNamespace() + ":" + biome.getPath());
                            injectedCount.incrementAndGet();
                        }
                    } else if (!changed.get()) {
                        // Already registered: warn once if its water color no longer matches
                        int waterColor = biome.getWaterColor();
                        // Looks at the water color of the biome already registered under this key.
                        // A new color cannot be applied without registering again, so the change
                        // is only reported.
                        biomeRegistry.a(nmsKey).ifPresent((reference) -> {
                            if (((Biome)reference.value()).getWaterColor() != waterColor) {
                                PluginLogger.warn("Biome '" + biome.getNamespace() + ":" + biome.getPath() + "' properties changed. Restart the server to apply.");
                                changed.set(true);
                            }

                        });
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps one bad biome from stopping the others or skipping
                    // the map reset and re-freeze.
                    PluginLogger.warn("Error registering Biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.", e);
                }
            }

            try {
                // Sets the map back to null after the loop. On failure the method returns false
                // even if biomes were added, and the registry is still re-frozen.
                field_unregisteredIntrusiveHolders.set(biomeRegistry, null);
            } catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to reset unregisteredIntrusiveHolders: " + e.getMessage(), e);
                return false;
            }
        } finally {
            try {
                // Runs on every exit. A failure is only logged and leaves the registry unfrozen.
                field_frozen.set(biomeRegistry, true);
            } catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to freeze registry: " + e.getMessage(), e);
            }

        }

        // True if at least one biome was newly registered; a list with only existing or failed
        // biomes returns false.
        return injectedCount.get() > 0;
    }
}
