/*
 * Looks up, reads, sets and registers biomes on a running server through its biome registry.
 * findBiomeHolder turns a namespace and id into a registry holder, and loadData, setLocationData
 * and the registration loop all go through it. getBlockKey goes the other way, from a block's
 * position to its biome id. setLocationData rewrites the biome of one whole chunk section, and
 * sendChunkTo resends a chunk to one player. hasAll adds new biomes copied from plains while the
 * registry is unfrozen and its intrusive-holder map is replaced, then restores both afterward.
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
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class BiomeInjector implements WorldDataService {
    @Override
    public @Nullable Object loadData(String namespace, String id) {
        // Returns the biome holder as a plain Object, or null when no biome is registered under
        // namespace:id.
        return findBiomeHolder(namespace, id);
    }

    public @Nullable Holder findBiomeHolder(String namespace, String id) {
        MinecraftServer server = MinecraftServer.getServer();
        Registry registry = server.ba().f(Registries.BIOME);
        // For example ("minecraft", "plains") gives the key minecraft:plains in the biome
        // registry.
        ResourceKey biomeKey = ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(namespace, id));
        // The lookup yields an Optional, and an unregistered key becomes null, which
        // setLocationData and hasAll check before use.
        return (Holder) registry.a(biomeKey).orElse(null);
    }

    @Override
    public String getBlockKey(Block block) {
        LevelChunk levelChunk = BiomeInjector.getLevelChunk(block.getChunk());
        // A null chunk handle gives a null key rather than an exception.
        if (levelChunk == null) {
            return null;
        }
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        Holder<Biome> biome = levelChunk.I().v(pos);
        MinecraftServer server = MinecraftServer.getServer();
        Registry registry = server.ba().f(Registries.BIOME);
        // The biome value is mapped back to its registry id, such as minecraft:plains. A biome
        // that is not in the registry gives null.
        ResourceLocation biomeLocation = registry.getKey(biome.value());
        return biomeLocation == null ? null : biomeLocation.toString();
    }

    public static LevelChunk getLevelChunk(org.bukkit.Chunk chunk) {
        // The cast means only CraftBukkit chunks are accepted, and the handle is requested at FULL
        // status.
        return (LevelChunk)((CraftChunk)chunk).getHandle(ChunkStatus.FULL);
    }

    @Override
    public void setBlockData(Block block, String namespace, String id) {
        // Passes the block's location, so the whole section that contains the block is changed,
        // not just the block.
        this.setLocationData(block.getLocation(), namespace, id, true);
    }

    @Override
    public void setLocationData(Location location, String namespace, String id, boolean send) {
        net.minecraft.core.Holder<Biome> biomeHolder;
        CraftWorld craftWorld = (CraftWorld)location.getWorld();
        Holder holder = biomeHolder = this.findBiomeHolder(namespace, id);
        // The biome is checked first, so an unknown id returns with nothing changed even when the
        // world is also missing.
        if (holder == null) {
            return;
        }
        if (craftWorld == null) {
            return;
        }
        LevelChunk levelChunk = BiomeInjector.getLevelChunk(location.getChunk());
        int yLevel = location.getBlockY();
        // Shifting by 4 turns a block Y into a section Y and rounds down, so y 70 gives 4 and y -5
        // gives -1. The chunk then converts that into an index into its section array.
        int chunkSectionIndex = levelChunk.getSectionIndexFromSectionY(yLevel >> 4);
        LevelChunkSection levelChunkSection = levelChunk.getSection(chunkSectionIndex);
        // A section stores biomes as a 4 by 4 by 4 grid, one cell per 4 by 4 by 4 blocks. This
        // loop sets all 64 cells, so the whole 16-block-tall section takes the new biome.
        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 4; ++y) {
                for (int z = 0; z < 4; ++z) {
                    levelChunkSection.setBiome(x, y, z, (Holder<Biome>)biomeHolder);
                }
            }
        }
        // Both calls come after the loop, so they act on the chunk once its section already holds
        // the new biome.
        levelChunk.i();
        craftWorld.getHandle().n().chunkMap.b(List.of(levelChunk));
    }

    @Override
    public void sendChunkTo(org.bukkit.Chunk chunk, Player player) {
        LevelChunk levelChunk = BiomeInjector.getLevelChunk(chunk);
        ServerPlayer serverPlayer = ((CraftPlayer)player).getHandle();
        ServerGamePacketListenerImpl packetListener = serverPlayer.g;
        // A disconnected player is skipped, so nothing is sent on a closed connection.
        if (!packetListener.isDisconnected()) {
            // The packet carries the whole chunk together with its light data, so the client
            // receives the updated biomes.
            packetListener.send(new ClientboundLevelChunkWithLightPacket(levelChunk, levelChunk.I().T().q(), null, null));
        }
    }

    @Override
    public boolean hasAll(List biomes) {
        Field f_frozen;
        // An empty list returns false at once, before any reflection or registry change.
        if (biomes.isEmpty()) {
            return false;
        }
        // The map field is found by its type and index 5 rather than by name. The error text calls
        // it unregisteredIntrusiveHolders.
        Field field = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Map.class, 5);
        if (field == null) {
            throw new RuntimeException("Error injecting blocks: field_unregisteredIntrusiveHolders is null");
        }
        MappedRegistry biomeRegistry = (MappedRegistry)MinecraftServer.getServer().ba().f(Registries.BIOME);
        try {
            // Unfreeze the registry so new entries can be registered
            f_frozen = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Boolean.TYPE, 0);
            if (f_frozen == null) {
                throw new RuntimeException("Error injecting Biome: field_frozen is null");
            }
            f_frozen.set(biomeRegistry, false);
        }
        catch (SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e) {
            // A failure while unfreezing is logged and rethrown, so the call ends before the map
            // field is touched.
            PluginLogger.warn("Error injecting Biome: " + e.getMessage());
            throw new RuntimeException(e);
        }
        AtomicInteger successCount = new AtomicInteger();
        try {
            try {
                // A fresh empty IdentityHashMap goes into the map field before any biome is built.
                // If this fails the call aborts, but the finally block still refreezes the
                // registry.
                field.set(biomeRegistry, new IdentityHashMap());
            }
            catch (Throwable e) {
                throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", e);
            }
            // Shared by every iteration. It is set at most once and never cleared during this
            // call.
            AtomicBoolean changeWarned = new AtomicBoolean();
            for (BiomeDefinition definition : (List<BiomeDefinition>) biomes) {
                try {
                    net.minecraft.core.Holder<Biome> plainsHolder;
                    ResourceLocation biomeId = ResourceLocation.fromNamespaceAndPath(definition.getNamespace(), definition.getPath());
                    ResourceKey key = ResourceKey.create(Registries.BIOME, biomeId);
                    // An existing key is not re-registered; only a changed water color is
                    // reported, and once reported further existing keys are skipped.
                    if (biomeRegistry.e(key)) {
                        if (changeWarned.get()) continue;
                        int waterColor = definition.getWaterColor();
                        Optional<Holder.Reference> existingBiome = biomeRegistry.a(key);
                        // Only water color is compared, because it is the one property the
                        // definition supplies. Every other property comes from plains.
                        existingBiome.ifPresent(h -> {
                            Biome biome = (Biome)h.value();
                            if (biome.getWaterColor() != waterColor) {
                                PluginLogger.warn("Biome '" + definition.getNamespace() + ":" + definition.getPath() + "' properties changed. Restart the server to apply.");
                                changeWarned.set(true);
                            }
                        });
                        continue;
                    }
                    // Plains is looked up again for each new definition. If it is missing, only
                    // that definition is skipped with a warning and the rest still run.
                    Holder basePlainsBiome = this.findBiomeHolder("minecraft", "plains");
                    plainsHolder = basePlainsBiome;
                    if (basePlainsBiome == null) {
                        PluginLogger.warn("Failed to find plains biome in Minecraft registry. Cannot register custom biome '" + definition.getNamespace() + ":" + definition.getPath() + "'.");
                        continue;
                    }
                    // The foliage and dry-foliage overrides are optional on plains. Null means
                    // plains has none, and the builder is then left without that override.
                    Integer foliageColor = ((Biome)plainsHolder.value()).i().getFoliageColorOverride().orElse(null);
                    Integer dryFoliageColor = ((Biome)plainsHolder.value()).i().g().orElse(null);
                    // The fog, water fog, sky, grass color and grass modifier all copy plains.
                    // Only the water color is taken from the definition.
                    BiomeSpecialEffects.Builder builder = new BiomeSpecialEffects.Builder().fogColor(((Biome)plainsHolder.value()).i().getFogColor()).waterColor(definition.getWaterColor()).waterFogColor(((Biome)plainsHolder.value()).i().getWaterFogColor()).skyColor(((Biome)plainsHolder.value()).i().getSkyColor()).grassColorOverride(((Biome)plainsHolder.value()).g()).grassColorModifier(((Biome)plainsHolder.value()).i().h()).a(((Biome)plainsHolder.value()).i().n());
                    if (foliageColor != null) {
                        builder.foliageColorOverride(foliageColor);
                    }
                    if (dryFoliageColor != null) {
                        builder.g(dryFoliageColor);
                    }
                    ((Biome)plainsHolder.value()).i().getAmbientParticleSettings().ifPresent(builder::ambientParticle);
                    ((Biome)plainsHolder.value()).i().getAmbientLoopSoundEvent().ifPresent(builder::ambientLoopSound);
                    ((Biome)plainsHolder.value()).i().getAmbientMoodSettings().ifPresent(builder::ambientMoodSound);
                    ((Biome)plainsHolder.value()).i().getAmbientAdditionsSettings().ifPresent(builder::ambientAdditionsSound);
                    ((Biome)plainsHolder.value()).p().ifPresent(builder::a);
                    BiomeSpecialEffects effects = builder.b();
                    // Climate, spawn and generation settings come from plains. Temperature is set
                    // twice, and the builder keeps the later value, the one from the plains
                    // climateSettings.
                    Biome biome = new Biome.BiomeBuilder().hasPrecipitation(((Biome)plainsHolder.value()).climateSettings.hasPrecipitation()).temperature(((Biome)plainsHolder.value()).h()).downfall(((Biome)plainsHolder.value()).climateSettings.downfall()).specialEffects(effects).mobSpawnSettings(((Biome)plainsHolder.value()).getMobSettings()).generationSettings(((Biome)plainsHolder.value()).getGenerationSettings()).temperatureAdjustment(((Biome)plainsHolder.value()).climateSettings.temperatureModifier()).temperature(((Biome)plainsHolder.value()).climateSettings.temperature()).build();
                    // The intrusive holder is created before register is called, while the map
                    // installed above is still in place.
                    biomeRegistry.createIntrusiveHolder(biome);
                    // The biome is registered as built-in under the definition's key. The returned
                    // reference is what the tags are bound to.
                    Holder.Reference registered = biomeRegistry.register(key, biome, RegistrationInfo.BUILT_IN);
                    HashSet<TagKey<Biome>> tagKeys = new HashSet<TagKey<Biome>>();
                    Holder.direct(biome).tags().forEach(tagKeys::add);
                    // bindTags is looked up by name first, and failing that as a package-private
                    // void method of Holder.Reference that takes a Collection. If neither is found
                    // the code throws, and the catch below turns that into a per-biome warning.
                    Method m_bindTags = ReflectionUtil.findMethod(Holder.Reference.class, "bindTags", new Class[]{Collection.class});
                    if (m_bindTags == null) {
                        m_bindTags = ReflectionUtil.findMethodByModifier(Void.TYPE, Holder.Reference.class, AccessModifier.PACKAGE_PRIVATE, new Class[]{Collection.class});
                    }
                    if (m_bindTags == null) {
                        throw new RuntimeException("Error injecting Biome: method_bindTags is null");
                    }
                    m_bindTags.invoke(registered, tagKeys);
                    PluginLogger.devLog("Injected Biome into Minecraft Registry: " + definition.getNamespace() + ":" + definition.getPath());
                    // A biome is counted only after its tags are bound, so one that registered but
                    // failed to bind is not counted.
                    successCount.incrementAndGet();
                }
                catch (Throwable e) {
                    // A failure on one definition is logged and the loop moves on, so one bad
                    // entry does not stop the rest.
                    PluginLogger.warn("Error registering Biome '" + definition.getNamespace() + ":" + definition.getPath() + "'.", e);
                }
            }
            try {
                // The map field goes back to null once all definitions have been processed.
                field.set(biomeRegistry, null);
            }
            catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to reset unregisteredIntrusiveHolders: " + e.getMessage(), e);
                // If this reset fails the result is false even when biomes were registered, and
                // the finally block still refreezes.
                return false;
            }
            // True when at least one biome was newly registered. With three definitions, where one
            // already exists, one throws and one registers, the count is 1 and the result is true.
            // Existing keys never count.
            return successCount.get() > 0;
        }
        finally {
            // Freeze the registry again
            try {
                // This runs on every exit after the unfreeze, including an exception from the map
                // reset, so the registry is not left unfrozen. A failure here is only logged.
                f_frozen.set(biomeRegistry, true);
            }
            catch (IllegalAccessException e) {
                PluginLogger.warn("Failed to freeze registry: " + e.getMessage(), e);
            }
        }
    }
}
