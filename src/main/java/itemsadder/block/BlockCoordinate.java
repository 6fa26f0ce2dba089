/*
 * Mutable integer block position that converts to and from Bukkit locations, vectors and blocks,
 * ProtocolLib block positions, chunk corners and a packed short. The arithmetic methods change
 * this instance in place and return it for chaining, while min, max and copy build new instances.
 * Equality and hashing compare all three axes, so instances built from different sources match
 * when their integer coordinates agree.
 */
package itemsadder.block;

import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.ChunkCoordIntPair;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class BlockCoordinate {
    private int x;
    private int y;
    private int z;

    public BlockCoordinate() {

    }

    public BlockCoordinate(Block block) {
        this(block.getX(), block.getY(), block.getZ());
    }

    public BlockCoordinate(Location location) {
        this(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public BlockCoordinate(Vector vector) {
        this(vector.getBlockX(), vector.getBlockY(), vector.getBlockZ());
    }

    public BlockCoordinate(BlockPosition blockPosition) {
        this(blockPosition.getX(), blockPosition.getY(), blockPosition.getZ());
    }

    public BlockCoordinate(ChunkCoordIntPair chunkPos) {
        // Shifting left by 4 multiplies by 16, giving the chunk's minimum-corner block with y
        // fixed at 0; chunk (2, -1) becomes (32, 0, -16).
        this(chunkPos.getChunkX() << 4, 0, chunkPos.getChunkZ() << 4);
    }

    /**
     * Inverse of toShort: bits 8-11 give x, bits 4-7 give z and bits 0-3 give y, each 0..15. The
     * masks after the shifts discard the sign extension of negative shorts.
     */
    public BlockCoordinate(short serialized) {
        this.x = serialized >>> 8 & 0xF;
        this.y = serialized & 0xF;
        this.z = serialized >>> 4 & 0xF;
    }

    public BlockCoordinate(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public BlockCoordinate add(BlockCoordinate other) {
        return this.offset(other.x, other.y, other.z);
    }

    /**
     * Mutates this instance rather than returning a new one, as add, subtract and scale also do;
     * call copy() first to keep the original.
     */
    public BlockCoordinate offset(int x, int y, int z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public BlockCoordinate subtract(BlockCoordinate other) {
        this.x -= other.getX();
        this.y -= other.getY();
        this.z -= other.getZ();
        return this;
    }

    public BlockCoordinate scale(int scale) {
        this.x *= scale;
        this.y *= scale;
        this.z *= scale;
        return this;
    }

    /**
     * Component-wise minimum, so the result need not equal either input: (1, 9, 5) and (4, 2, 7)
     * give (1, 2, 5).
     */
    public static BlockCoordinate min(BlockCoordinate vec1, BlockCoordinate vec2) {
        return new BlockCoordinate(Math.min(vec1.x, vec2.x), Math.min(vec1.y, vec2.y), Math.min(vec1.z, vec2.z));
    }

    public static BlockCoordinate max(BlockCoordinate vec1, BlockCoordinate vec2) {
        return new BlockCoordinate(Math.max(vec1.x, vec2.x), Math.max(vec1.y, vec2.y), Math.max(vec1.z, vec2.z));
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    public Location toLocation(World world) {
        return new Location(world, x, y, z);
    }

    public Block getBlock(World world) {
        return world.getBlockAt(this.x, this.y, this.z);
    }

    public BlockPosition toBlockPosition() {
        return new BlockPosition(x, y, z);
    }

    public BlockCoordinate copy() {
        return new BlockCoordinate(this.x, this.y, this.z);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof BlockCoordinate)) return false;
        BlockCoordinate that = (BlockCoordinate) object;
        if (this.x != that.x) return false;
        if (this.y != that.y) return false;
        return this.z == that.z;
    }

    /**
     * The hash comes from the mutable fields, so an instance held as a hash key must not be
     * changed while it is stored.
     */
    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }

    /**
     * Keeps only the low four bits per axis, so it is lossless only inside one 16-block section:
     * (3, 5, 10) packs to 3<<8 | 10<<4 | 5 = 933, and (19, 5, 10) packs the same.
     */
    public short toShort() {
        return (short) ((this.x & 0xF) << 8 | (this.z & 0xF) << 4 | (this.y & 0xF));
    }

    /**
     * Needs at least 11 characters and exactly three comma-separated parts, and drops the first
     * two characters of each part before parsing, so "x:1,y:64,z:-5" yields (1, 64, -5). Parse
     * failures are rethrown as IllegalArgumentException.
     */
    public static BlockCoordinate deserialize(String serialized) {
        if (serialized.length() < 11)
            throw new IllegalArgumentException("Failed to deserialize BlockVecWrap " + serialized + ": Wrong string length.");

        String[] split = serialized.split(",");
        if (split.length != 3)
            throw new IllegalArgumentException("Failed to deserialize BlockVecWrap " + serialized + ": Check coordinates count.");

        try {
            int posX = Integer.parseInt(split[0].substring(2));
            int posY = Integer.parseInt(split[1].substring(2));
            int posZ = Integer.parseInt(split[2].substring(2));
            return new BlockCoordinate(posX, posY, posZ);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Failed to deserialize BlockVecWrap " + serialized + ": " + e.getMessage());
        }
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
