// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public org.bukkit.craftbukkit.v1_21_R5.CraftWorld bukkitWorld;
    public final ServerChunkCache chunkSource = new ServerChunkCache(this);
    public final ServerChunkCache J = chunkSource;
    public boolean captureBlockStates, captureTreeGeneration;
    public final Map<BlockPos, org.bukkit.block.BlockState> capturedBlockStates = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel() {
    }

    public org.bukkit.craftbukkit.v1_21_R5.CraftWorld getWorld() { return bukkitWorld; }

    private final io.papermc.paper.configuration.WorldConfiguration paperConfig = new io.papermc.paper.configuration.WorldConfiguration();

    public io.papermc.paper.configuration.WorldConfiguration paperConfig() { return paperConfig; }

    @Override
    public ServerLevel getMinecraftWorld() { return this; }

    @Override
    public ServerChunkCache getChunkSource() { return chunkSource; }
    @Override
    public ServerChunkCache m() { return chunkSource; }
    @Override
    public ServerChunkCache n() { return chunkSource; }
    @Override
    public ServerChunkCache R() { return chunkSource; }
    @Override
    public ServerChunkCache S() { return chunkSource; }
    @Override
    public ServerChunkCache T() { return chunkSource; }

    public void playSeededSound(net.minecraft.world.entity.player.Player except, double x, double y, double z, Object sound, net.minecraft.sounds.SoundSource source, float volume, float pitch, long seed) {
        @SuppressWarnings("unchecked") net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> holder = (net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>) sound;
        net.minecraft.network.protocol.game.ClientboundSoundPacket packet = new net.minecraft.network.protocol.game.ClientboundSoundPacket(holder, source, x, y, z, volume, pitch, seed);
        for (ServerPlayer player : players) {
            if (player != except) player.connection.send(packet);
        }
    }

    public void a(net.minecraft.world.entity.player.Player except, double x, double y, double z, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> sound, net.minecraft.sounds.SoundSource source, float volume, float pitch, long seed) {
        playSeededSound(except, x, y, z, sound, source, volume, pitch, seed);
    }

    public <T extends net.minecraft.core.particles.ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return players.size();
    }

    public boolean isRainingAt(BlockPos pos) { return false; }

    @Override
    public List<ServerPlayer> players() { return players; }

    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.setServerLevel(this);
    }

    public void removePlayerImmediately(ServerPlayer player) { players.remove(player); }

    public net.minecraft.world.entity.Entity getEntity(int id) {
        for (net.minecraft.world.entity.Entity e : entities()) if (e.getId() == id) return e;
        for (ServerPlayer p : players) if (p.getId() == id) return p;
        return null;
    }

    public net.minecraft.world.entity.Entity getEntity(java.util.UUID uuid) {
        for (net.minecraft.world.entity.Entity e : entities()) if (e.getUUID().equals(uuid)) return e;
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public net.minecraft.world.entity.Entity b(java.util.UUID uuid) { return getEntity(uuid); }
    @Override
    public List<ServerPlayer> A() { return players; }
    @Override
    public List<ServerPlayer> y() { return players; }
    @Override
    public List<ServerPlayer> z() { return players; }

    public RegistryAccess J_() { return registryAccess(); }
    public RegistryAccess K_() { return registryAccess(); }

    public GameRules N() { return getGameRules(); }
    public GameRules O() { return getGameRules(); }
    public GameRules P() { return getGameRules(); }
}
