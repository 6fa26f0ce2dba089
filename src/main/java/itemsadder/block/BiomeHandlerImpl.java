/*
 * Looks up, reads, writes and registers biomes on a Bukkit server through the server's biome
 * registry and chunk internals. findBiomeHolder turns a namespace and path into a registry holder,
 * and loadData, setLocationData and the registration loop all use it, while getBlockKey goes the
 * other way, from a block's stored biome back to its key string. setLocationData rewrites the
 * biome of a whole chunk section, and sendChunkTo pushes one full chunk packet to one player.
 * hasAll unfreezes the biome registry, registers each missing biome as a copy of vanilla plains
 * with its own water colour, and then freezes the registry again.
 */
package itemsadder.block;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class BiomeHandlerImpl implements WorldDataService {

    @Override
	@Nullable
	public Object loadData(String namespace, String path) {
		// The holder comes back as a plain Object, with null for an unknown key exactly as
		// findBiomeHolder returns it.
		return findBiomeHolder(namespace, path);
	}

    @Nullable
    public Holder findBiomeHolder(String namespace, String path) {
        // The Optional lookup is unwrapped with orElse(null), so an unregistered key such as
        // custom:missing gives null rather than an exception; parts that ResourceLocation rejects
        // still throw.
        return (Holder) MinecraftServer.getServer().ba().f(Registries.BIOME)
                .a(ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(namespace, path))).orElse(null);
    }

    @Override
    public String getBlockKey(Block block) {
        // The chunk is requested at FULL status, and a null handle makes the method return null.
        LevelChunk levelChunk = toLevelChunk(block.getChunk());
        if (levelChunk != null) {
            // The biome stored at the block's position is mapped back to its registry key, which
            // gives a string such as minecraft:plains.
            Holder biome = levelChunk.I().v(new BlockPos(block.getX(), block.getY(), block.getZ()));
            ResourceLocation resourceLocation = MinecraftServer.getServer().ba().f(Registries.BIOME)
                    .getKey((Biome) biome.value());
            // A biome value with no key in the server's biome registry yields null instead of a
            // string.
            if (resourceLocation == null) {
                return null;
            }
            return resourceLocation.toString();
        }
        return null;
    }

    /**
     * Any Chunk passed in must be a CraftChunk, or the cast throws ClassCastException.
     */
    public static LevelChunk toLevelChunk(Chunk chunk) {
        return (LevelChunk) (Object) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    @Override
    public void setBlockData(Block block, String namespace, String path) {
        // sendUpdate is always true here, and the block only selects the section, because
        // setLocationData recolours the whole section around it.
        setLocationData(block.getLocation(), namespace, path, true);
    }


    @Override
    public void setLocationData(Location location, String namespace, String path, boolean sendUpdate) {
        CraftWorld world = (CraftWorld) location.getWorld();
        Holder biome = findBiomeHolder(namespace, path);

        // An unknown biome key or a location without a world ends the call before any chunk is
        // touched.
        if (biome == null) return;
        if (world == null) return;

        LevelChunk levelChunk = toLevelChunk(location.getChunk());
        // Shifting right by 4 turns block Y into section Y in 16-block steps: Y 70 gives 4, and Y
        // -1 gives -1 because the shift rounds down; the section Y is then turned into an index.
        LevelChunkSection section = levelChunk.getSection(levelChunk.getSectionIndexFromSectionY(location.getBlockY() >> 4));
        // Biomes are stored four by four by four per section, so these 64 writes cover the whole
        // 16x16x16 section and not only the block at location.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    section.setBiome(i, j, k, biome);
                }
            }
        }

        // These two calls come after the section writes, so they work with the new biome data.
        levelChunk.i();
        world.getHandle().n().chunkMap.b(List.of(levelChunk));
    }

    @Override
    public void sendChunkTo(Chunk chunk, Player player) {
        LevelChunk levelChunk = BiomeHandlerImpl.toLevelChunk(chunk);
        // The connection state is checked first, so no packet is sent to a player who has
        // disconnected.
        ServerGamePacketListenerImpl socket = ((CraftPlayer) player).getHandle().g;
        if (!socket.isDisconnected())
            socket.send(new ClientboundLevelChunkWithLightPacket(levelChunk, levelChunk.I().T().q(), null, null));
    }

    @Override
    public boolean hasAll(List biomes) {
        // An empty list returns false before the registry is unfrozen or changed.
        if (biomes.isEmpty()) return false;

        // Fields are found by type and position, not by name: the Map-typed field at type index 5
        // and, below, the first boolean field.
        Field field_unregisteredIntrusiveHolders = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Map.class, 5);
        if (field_unregisteredIntrusiveHolders == null) throw new RuntimeException("Error injecting blocks: field_unregisteredIntrusiveHolders is null");
        MappedRegistry registry = (MappedRegistry) MinecraftServer.getServer().ba().f(Registries.BIOME);
        Field field_frozen;
        Method method_bindTags;
        try {
            field_frozen = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, boolean.class, 0);
            if (field_frozen == null) throw new RuntimeException("Error injecting Biome: field_frozen is null");
            // Unfreezing happens before the try/finally block; a failure is logged and rethrown,
            // and because the flag never changed there is nothing to restore.
            field_frozen.set(registry, false);
        } catch (SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e) {
            PluginLogger.warn("Error injecting Biome: " + e.getMessage());
            throw new RuntimeException(e);
        }
        // Only newly registered biomes are counted, and the method returns true when this count is
        // above zero.
        AtomicInteger updated = new AtomicInteger();

        try {
            try {
                // A fresh identity map is put in place before any registration and set back to
                // null after the loop, so it brackets every createIntrusiveHolder call.
                field_unregisteredIntrusiveHolders.set(registry, new IdentityHashMap());
            } catch (Throwable e) {
                throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", e);
            }

            // Once one already-registered biome shows a changed water colour, this flag stops the
            // comparison for every later registered biome.
            AtomicBoolean worldgenChanged = new AtomicBoolean();
            for (BiomeDefinition biome : (List<BiomeDefinition>) biomes) {
                try {
                    ResourceLocation location = ResourceLocation.fromNamespaceAndPath(biome.getNamespace(), biome.getPath());
                    ResourceKey resourceKey = ResourceKey.create(Registries.BIOME, location);
                    // A true result from e(resourceKey) sends the biome down the already-present
                    // path, which never registers it again.
                    if (registry.e(resourceKey)) {
                        //If we have already loaded the biome, we only want to check if the worldgen settings have changed once
                        if (!worldgenChanged.get()) {
                            int waterColor = biome.getWaterColor();
                            // Only water colour is compared, so changes to other fields raise no
                            // warning, and a mismatch is logged while the registered biome stays
                            // as it is.
                            registry.a(resourceKey).ifPresent(existingBiome -> {
                                if (((Biome) ((Holder) existingBiome).value()).getWaterColor() != waterColor) {
                                    PluginLogger.warn("Biome '" + biome.getNamespace() + ":" + biome.getPath() + "' properties changed. Restart the server to apply.");
                                    worldgenChanged.set(true);
                                }
                            });
                        }
                    } else {
                        // Every new biome is built from vanilla plains, which is looked up again
                        // for each biome; if plains is missing, the biome is skipped and the loop
                        // continues.
                        Holder basePlains = findBiomeHolder("minecraft", "plains");
                        if (basePlains == null) {
                            PluginLogger.warn("Failed to find plains biome in Minecraft registry. Cannot register custom biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.");
                            continue;
                        }
                        // The optional colours are unwrapped to null, so they are set on the
                        // builder only when plains defines them.
                        Integer foliageColor = ((Biome) basePlains.value()).i().getFoliageColorOverride().orElse(null);
                        Integer dryFoliageColor = ((Biome) basePlains.value()).i().g().orElse(null);

                        // Water colour is the only value taken from the definition; fog, water
                        // fog, sky, grass and the other values come from plains.
                        BiomeSpecialEffects.Builder specialEffects = new BiomeSpecialEffects.Builder()
                                .fogColor(((Biome) basePlains.value()).i().getFogColor())
                                // These are custom biome specific values
                                .waterColor(biome.getWaterColor())
                                .waterFogColor(((Biome) basePlains.value()).i().getWaterFogColor())
                                .skyColor(((Biome) basePlains.value()).i().getSkyColor())
                                .grassColorOverride(((Biome) basePlains.value()).g())
                                .grassColorModifier(((Biome) basePlains.value()).i().h())
                                .a(((Biome) basePlains.value()).i().n());
                        if (foliageColor != null)
                            specialEffects.foliageColorOverride(foliageColor);
                        if (dryFoliageColor != null)
                            specialEffects.g(dryFoliageColor);

                        ((Biome) basePlains.value()).i().getAmbientParticleSettings().ifPresent(specialEffects::ambientParticle);
                        ((Biome) basePlains.value()).i().getAmbientLoopSoundEvent().ifPresent(specialEffects::ambientLoopSound);
                        ((Biome) basePlains.value()).i().getAmbientMoodSettings().ifPresent(specialEffects::ambientMoodSound);
                        ((Biome) basePlains.value()).i().getAmbientAdditionsSettings().ifPresent(specialEffects::ambientAdditionsSound);
                        ((Biome) basePlains.value()).p().ifPresent(specialEffects::a);

                        BiomeSpecialEffects effectsClosed = specialEffects.b();

                        // Precipitation, downfall, temperature, mob spawns and generation settings
                        // are all taken from plains as well.
                        Biome biomeClosed = new Biome.BiomeBuilder()
                                .hasPrecipitation(((Biome) basePlains.value()).climateSettings.hasPrecipitation())
                                .temperature(((Biome) basePlains.value()).h())
                                .downfall(((Biome) basePlains.value()).climateSettings.downfall())
                                .specialEffects(effectsClosed)
                                .mobSpawnSettings(((Biome) basePlains.value()).getMobSettings())
                                .generationSettings(((Biome) basePlains.value()).getGenerationSettings())
                                .temperatureAdjustment(((Biome) basePlains.value()).climateSettings.temperatureModifier())
                                .temperature(((Biome) basePlains.value()).climateSettings.temperature())
                                .build();

                        // The intrusive holder is created while the identity map installed above
                        // is still in place, and before register is called.
                        registry.createIntrusiveHolder(biomeClosed);
                        Holder.Reference holder = registry.register(resourceKey, biomeClosed, RegistrationInfo.BUILT_IN);

                        // Tags are read from a direct holder of the new biome and bound onto the
                        // registered reference through bindTags, which is looked up first by name
                        // and then as a package-private void method taking a Collection.
                        HashSet tags = new HashSet<>();
                        Holder.direct(biomeClosed).tags().forEach(tags::add);
                        method_bindTags = ReflectionUtil.findMethod(Holder.Reference.class, "bindTags", new Class[]{Collection.class});
                        if (method_bindTags == null) {
                            method_bindTags = ReflectionUtil.findMethodByModifier(void.class, Holder.Reference.class, AccessModifier.PACKAGE_PRIVATE, new Class[]{Collection.class});
                        }
                        // If neither lookup finds the method, the exception is caught below, so
                        // only this biome fails.
                        if (method_bindTags == null)
                            throw new RuntimeException("Error injecting Biome: method_bindTags is null");
                        method_bindTags.invoke(holder, tags);
                        PluginLogger.devLog("Injected Biome into Minecraft Registry: " + biome.getNamespace() + ":" + biome.getPath());
                        // The count rises only after both register and tag binding have succeeded.
                        updated.incrementAndGet();
                    }
                } catch (Throwable e) {
                    // A failure for one biome is logged and the loop moves on to the rest.
                    PluginLogger.warn("Error registering Biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.", e);
                }
            }

            try {
                // If clearing the map fails, the method returns false even when some biomes were
                // registered, and the finally block still freezes the registry.
                field_unregisteredIntrusiveHolders.set(registry, null);
            } catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to reset unregisteredIntrusiveHolders: " + e.getMessage(), e);
                return false;
            }
        } finally {
            try {
                // The freeze runs on every exit from the try block, including the early return and
                // any exception.
                field_frozen.set(registry, true);
            } catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to freeze registry: " + e.getMessage(), e);
            }
        }

        // For example, a list with one registered biome and one new biome returns true, while a
        // list holding only registered biomes returns false.
        return updated.get() > 0;
    }
}
