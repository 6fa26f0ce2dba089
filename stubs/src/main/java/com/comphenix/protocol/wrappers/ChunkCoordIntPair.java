// Stand-in for the packet library (com.comphenix.protocol): a chunk position in a packet.
package com.comphenix.protocol.wrappers;

public class ChunkCoordIntPair {
    private final int chunkX;
    private final int chunkZ;

    public ChunkCoordIntPair(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }
}
