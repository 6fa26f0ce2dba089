// Stand-in for the packet library (com.comphenix.protocol): block data in a packet.
package com.comphenix.protocol.wrappers;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class WrappedBlockData {
    private final Material type;
    private final BlockData data;

    private WrappedBlockData(Material type, BlockData data) {
        this.type = type;
        this.data = data;
    }

    public static WrappedBlockData createData(Material type) {
        return new WrappedBlockData(type, null);
    }

    public static WrappedBlockData createData(BlockData data) {
        return new WrappedBlockData(data.getMaterial(), data);
    }

    public Material getType() {
        return type;
    }

    public BlockData getData() {
        return data;
    }

    @Override
    public String toString() {
        return data != null ? data.getAsString() : String.valueOf(type);
    }
}
