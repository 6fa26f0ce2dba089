// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.level;

public class ServerChunkCache extends net.minecraft.world.level.chunk.ChunkSource {
    public final ServerLevel level;
    public final ChunkMap chunkMap;

    private final net.minecraft.world.level.chunk.ChunkGenerator generator = new net.minecraft.world.level.chunk.ChunkGenerator();

    public net.minecraft.world.level.chunk.ChunkGenerator getGenerator() { return generator; }

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }
}
