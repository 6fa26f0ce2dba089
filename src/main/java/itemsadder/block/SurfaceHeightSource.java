package itemsadder.block;

import itemsadder.m.NmsProvider;

import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Instrument;
import org.jetbrains.annotations.Nullable;

/**
 * Small lookups shared by the version-specific block code: note block instruments by the game's
 * ordinal, surface heights, and the item adapter of the running version.
 */
public final class SurfaceHeightSource {
    private static NbtItemAdapter handler;

    public static NbtItemAdapter getHandler() {
        if (handler == null) {
            handler = NmsProvider.createInstance(NbtItemAdapter.class);
        }
        return handler;
    }

    /**
     * The game's note block instruments are in the same order as Instrument; null past the end.
     */
    @Nullable
    public static Instrument getInstrument(byte ordinal) {
        Instrument[] instruments = Instrument.values();
        return ordinal >= 0 && ordinal < instruments.length ? instruments[ordinal] : null;
    }

    /**
     * The highest block of the height map at x, z inside the chunk (taken modulo 16).
     */
    public static int getHeight(Chunk chunk, int x, int z, HeightMap heightMap) {
        return chunk.getWorld().getHighestBlockYAt((chunk.getX() << 4) + (x & 15), (chunk.getZ() << 4) + (z & 15), heightMap);
    }
}
