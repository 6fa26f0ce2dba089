/*
 * Reads, changes and registers biomes on a running server through its internal chunk and registry
 * objects. getBiomeHolder resolves a namespace and path to a biome holder, and the other methods
 * build on it. getBlockKey maps the biome at a block back to its key, setLocationData overwrites a
 * whole chunk section, and sendChunkTo pushes one chunk to one player. hasAll adds custom biomes
 * copied from plains while the registry's frozen flag is switched off through reflection, and
 * turns the flag back on in a finally block. A custom biome resolves through getBiomeHolder only
 * after hasAll has registered it.
 */
package itemsadder.block;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.BitSet;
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
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R4.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class BiomeInjector3 implements WorldDataService {

	@Override
	@Nullable
	public Object loadData(final String namespace, final String key) {
		return getBiomeHolder(namespace, key);
	}

	@Nullable
	public Holder getBiomeHolder(final String namespace, final String key) {
		// For example, "minecraft" and "plains" give the key minecraft:plains.
		ResourceKey biomeResourceKey = ResourceKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath(namespace, key));
		// The lookup yields an Optional, so an unregistered key returns null instead of throwing.
		Holder stone = (Holder) MinecraftServer.getServer().ba().f(Registries.BIOME).a(biomeResourceKey).orElse(null);

		return stone;
	}

	@Override
	public String getBlockKey(final Block block) {
		LevelChunk worldChunk = this.getLevelChunk(block.getChunk());
		// A null chunk handle gives a null key rather than an exception.
		if (worldChunk != null) {
			net.minecraft.world.level.biome.Biome biome = (net.minecraft.world.level.biome.Biome)worldChunk.H().u(new BlockPos(block.getX(), block.getY(), block.getZ())).value();
			ResourceLocation loc = MinecraftServer.getServer().ba().f(Registries.BIOME).getKey(biome);
			// Gives a string such as "minecraft:plains", or null if the biome has no registry key.
			return loc == null ? null : loc.toString();
		} else {
			return null;
		}
	}

	/**
	 * Works only with CraftBukkit chunks; any other Chunk implementation fails the cast with
	 * ClassCastException.
	 */
	public static LevelChunk getLevelChunk(final Chunk chunk) {
		return (LevelChunk)((CraftChunk)chunk).getHandle(ChunkStatus.FULL);
	}

	@Override
	public void setBlockData(final Block block, final String biomeNamespace, final String biomeKey) {
		// Block updates always resend the chunk to players.
		this.setLocationData(block.getLocation(), biomeNamespace, biomeKey, true);
	}

	/**
	 * Fills the whole chunk section containing the location with the biome and, if refreshPlayers
	 * is set, resends the chunk.
	 */
	@Override
	public void setLocationData(final Location location, final String biomeNamespace, final String biomeKey, final boolean refreshPlayers) {
		final org.bukkit.craftbukkit.v1_21_R4.CraftWorld world = (org.bukkit.craftbukkit.v1_21_R4.CraftWorld)location.getWorld();
		Holder biome = getBiomeHolder(biomeNamespace, biomeKey);
		// An unknown biome leaves the world untouched and reports nothing.
		if (biome == null) {
			return;
		}
		if (world == null) {
			return;
		}

		LevelChunk levelChunk = this.getLevelChunk(location.getChunk());
		// The arithmetic shift floors to the section Y, so block Y 70 gives 4 and block Y -10
		// gives -1, which is then turned into a section index.
		LevelChunkSection levelChunkSection = levelChunk.getSection(levelChunk.getSectionIndexFromSectionY(location.getBlockY() >> 4));

		// Biomes are stored as a 4x4x4 grid per 16-block section, so these bounds cover the entire
		// section and not just the block's column.
		for (int x = 0; x < 4; ++x) {
			for (int y = 0; y < 4; ++y) {
				for (int z = 0; z < 4; ++z) {
					levelChunkSection.setBiome(x, y, z, biome);
				}
			}
		}
		levelChunk.i();

		if (refreshPlayers) {
			world.getHandle().m().chunkMap.b(List.of(levelChunk));
		}
	}

	@Override
	public void sendChunkTo(final Chunk chunk, final Player player) {
		net.minecraft.world.level.chunk.LevelChunk levelChunk = this.getLevelChunk(chunk);
		ServerGamePacketListenerImpl connection = ((CraftPlayer)player).getHandle().f;
		// A connection that has already closed gets no packet.
		if (!connection.isDisconnected()) {
			connection.send(new ClientboundLevelChunkWithLightPacket(levelChunk, levelChunk.H().S().q(), (BitSet)null, (BitSet)null));
		}
	}

	/**
	 * Registers the given custom biomes into the server's biome registry.
	 * Returns true if at least one biome was newly registered.
	 */
	@Override
	public boolean hasAll(final List biomes) {
		final int biomesSize = biomes.size();
		// An empty list returns early, so the registry is neither unfrozen nor refrozen.
		if (biomesSize == 0) {
			return false;
		}
		// The field is found by its position among the Map-typed fields, not by name; a null
		// result aborts before the registry is changed.
		Field unregisteredIntrusiveHolders = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Map.class, 5);
		if (unregisteredIntrusiveHolders == null) {
			throw new RuntimeException("Error injecting blocks: field_unregisteredIntrusiveHolders is null");
		}

		RegistryAccess registryAccess = (RegistryAccess) MinecraftServer.getServer().ba();
		MappedRegistry biomeRegistry = (MappedRegistry)registryAccess.f(Registries.BIOME);
		Field field_frozen;
		try {
			// The boolean field at index 0 is the one treated as the frozen flag; reflection
			// failures are logged and rethrown, so no biome is registered.
			field_frozen = ReflectionUtil.findFieldByTypeIndex(MappedRegistry.class, Boolean.TYPE, 0);
			if (field_frozen == null) {
				throw new RuntimeException("Error injecting Biome: field_frozen is null");
			}
			field_frozen.set(biomeRegistry, false);
		} catch (final SecurityException | IllegalArgumentException | IllegalAccessException | NullPointerException e) {
			PluginLogger.warn("Error injecting Biome: " + e.getMessage());
			throw new RuntimeException(e);
		}

		// Counts only biomes registered during this call and decides the return value.
		AtomicInteger translatedEnt = new AtomicInteger();
		try {
			try {
				// Gives the registry a new identity map for the intrusive holder created for each
				// new biome; the field is set back to null after the loop.
				unregisteredIntrusiveHolders.set(biomeRegistry, new IdentityHashMap());
			} catch (Throwable e) {
				throw new RuntimeException("Failed to reset unregisteredIntrusiveHolders", e);
			}

			// Held in an AtomicBoolean because the ifPresent lambda has to change it. Once it is
			// set, later biomes skip the comparison, so each call warns at most once.
			AtomicBoolean changedProperties = new AtomicBoolean();

			for (BiomeDefinition biome : (List<BiomeDefinition>) biomes) {
				try {
					ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(biome.getNamespace(), biome.getPath());
					ResourceKey biomeKey = ResourceKey.create(Registries.BIOME, loc);
					if (biomeRegistry.e(biomeKey)) {
						// Already registered: only warn once if its properties differ
						if (!changedProperties.get()) {
							// Water colour is the only property compared, since it is the only
							// value the definition contributes to a new biome.
							final int newWaterColor = biome.getWaterColor();
							biomeRegistry.a(biomeKey).ifPresent(holder -> {
								if (((net.minecraft.world.level.biome.Biome) ((Holder) holder).value()).getWaterColor() != newWaterColor) {
									changedProperties.set(true);
									PluginLogger.warn("Biome '" + biome.getNamespace() + ":" + biome.getPath() + "' properties changed. Restart the server to apply.");
								}
							});
						}
						// Existing biomes are never replaced and do not count toward the return
						// value.
						continue;
					}
					// Each new biome is a copy of plains with only the water colour taken from the
					// definition; without plains the biome is skipped.
					Holder holder = getBiomeHolder("minecraft", "plains");
					if (holder == null) {
						PluginLogger.warn("Failed to find plains biome in Minecraft registry. Cannot register custom biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.");
						continue;
					}
					final Integer particleColor = (Integer) ((net.minecraft.world.level.biome.Biome) holder.value()).i().getFoliageColorOverride().orElse(null);
					final Integer moodSound = (Integer) ((net.minecraft.world.level.biome.Biome) holder.value()).i().g().orElse(null);
					BiomeSpecialEffects.Builder biomeBuilder = (new BiomeSpecialEffects.Builder()).fogColor(((net.minecraft.world.level.biome.Biome) holder.value()).i().getFogColor()).waterColor(biome.getWaterColor()).waterFogColor(((net.minecraft.world.level.biome.Biome) holder.value()).i().getWaterFogColor()).skyColor(((net.minecraft.world.level.biome.Biome) holder.value()).i().getSkyColor()).grassColorOverride(((net.minecraft.world.level.biome.Biome) holder.value()).g()).grassColorModifier(((net.minecraft.world.level.biome.Biome) holder.value()).i().h()).a(((net.minecraft.world.level.biome.Biome) holder.value()).i().n());
					// The foliage colour and the value from g() are copied only when plains has
					// them.
					if (particleColor != null) {
						biomeBuilder.foliageColorOverride(particleColor);
					}

					if (moodSound != null) {
						biomeBuilder.g(moodSound);
					}
					((net.minecraft.world.level.biome.Biome) holder.value()).i().getAmbientParticleSettings().ifPresent(biomeBuilder::ambientParticle);
					((net.minecraft.world.level.biome.Biome) holder.value()).i().getAmbientLoopSoundEvent().ifPresent(biomeBuilder::ambientLoopSound);
					((net.minecraft.world.level.biome.Biome) holder.value()).i().getAmbientMoodSettings().ifPresent(biomeBuilder::ambientMoodSound);
					((net.minecraft.world.level.biome.Biome) holder.value()).i().getAmbientAdditionsSettings().ifPresent(biomeBuilder::ambientAdditionsSound);
					((net.minecraft.world.level.biome.Biome) holder.value()).p().ifPresent(biomeBuilder::a);
					BiomeSpecialEffects specialEffects = biomeBuilder.b();
					net.minecraft.world.level.biome.Biome biome1 = new net.minecraft.world.level.biome.Biome.BiomeBuilder()
							.hasPrecipitation(((net.minecraft.world.level.biome.Biome) holder.value()).climateSettings.hasPrecipitation())
							.temperature(((net.minecraft.world.level.biome.Biome) holder.value()).h())
							.downfall(((net.minecraft.world.level.biome.Biome) holder.value()).climateSettings.downfall())
							.specialEffects(specialEffects)
							.mobSpawnSettings(((net.minecraft.world.level.biome.Biome) holder.value()).getMobSettings())
							.generationSettings(((net.minecraft.world.level.biome.Biome) holder.value()).getGenerationSettings())
							.temperatureAdjustment(((net.minecraft.world.level.biome.Biome) holder.value()).climateSettings.temperatureModifier())
							.temperature(((net.minecraft.world.level.biome.Biome) holder.value()).climateSettings.temperature())
							.build();
					biomeRegistry.createIntrusiveHolder(biome1);
					Holder.Reference holderx = biomeRegistry.register(biomeKey, biome1, RegistrationInfo.BUILT_IN);
					// Tags are read from a direct holder of the new biome and bound onto the
					// registered reference.
					HashSet set = new HashSet<>();
					Holder.direct(biome1).tags().forEach(set::add);
					// The method is looked up by name first, then as a package-private void method
					// taking a Collection. If neither is found, the exception thrown next is
					// caught by this biome's catch, so only this biome fails.
					Method bindTags = ReflectionUtil.findMethod(Holder.Reference.class, "bindTags", Collection.class);
					if (bindTags == null) {
						bindTags = ReflectionUtil.findMethodByModifier(Void.TYPE, Holder.Reference.class, AccessModifier.PACKAGE_PRIVATE, Collection.class);
					}

					if (bindTags == null) {
						throw new RuntimeException("Error injecting Biome: method_bindTags is null");
					}

					bindTags.invoke(holderx, set);
					PluginLogger.devLog("Injected Biome into Minecraft Registry: " + biome.getNamespace() + ":" + biome.getPath());
					translatedEnt.incrementAndGet();
				} catch (Throwable e) {
					PluginLogger.warn("Error registering Biome '" + biome.getNamespace() + ":" + biome.getPath() + "'.", e);
				}
			}

			try {
				unregisteredIntrusiveHolders.set(biomeRegistry, null);
				// For example, three definitions with two already present and one newly registered
				// return true; if all are present, the call returns false.
				return translatedEnt.get() > 0;
			} catch (IllegalAccessException e) {
				PluginLogger.warn("Failed to reset unregisteredIntrusiveHolders: " + e.getMessage(), e);
				// If the map field cannot be cleared, the call returns false even when biomes were
				// registered.
				return false;
			}
		} finally {
			try {
				// Runs on every exit, including the early exception when the map field is reset,
				// so the registry is frozen again.
				field_frozen.set(biomeRegistry, true);
			} catch (IllegalAccessException e) {
				PluginLogger.warn("Failed to freeze registry: " + e.getMessage(), e);
			}
		}
	}
}
