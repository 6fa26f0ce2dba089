// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Records the packet with every player of the level (a stand-in has no tracking range). */
    public void broadcast(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : level.players()) {
            if (player != entity) player.connection.send(packet);
        }
    }

    public void broadcastAndSend(Entity entity, Packet<?> packet) {
        broadcast(entity, packet);
        if (entity instanceof ServerPlayer player) player.connection.send(packet);
    }

    public boolean anyPlayerCloseEnoughForSpawning(ChunkPos pos) { return !level.players().isEmpty(); }

    public boolean anyPlayerCloseEnoughForSpawning(net.minecraft.core.BlockPos pos) { return anyPlayerCloseEnoughForSpawning(new ChunkPos(pos)); }

    public boolean anyPlayerCloseEnoughForSpawning(net.minecraft.world.phys.Vec3 pos) {
        return anyPlayerCloseEnoughForSpawning(net.minecraft.core.BlockPos.containing(pos.x, pos.y, pos.z));
    }

    /** Sends the biomes of these chunks again (nothing travels in a stand-in). */
    public void resendBiomesForChunks(java.util.List<? extends net.minecraft.world.level.chunk.ChunkAccess> chunks) { }

    public void b(java.util.List<? extends net.minecraft.world.level.chunk.ChunkAccess> chunks) { resendBiomesForChunks(chunks); }

    public class TrackedEntity {
        private final Entity entity;

        public TrackedEntity(Entity entity) {
            this.entity = entity;
        }

        public void broadcastAndSend(Packet<?> packet) { ChunkMap.this.broadcastAndSend(entity, packet); }
    }
}
