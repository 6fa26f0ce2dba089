// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.block): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.block;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;

/** A position in a CraftWorld; reads and writes go to the world. */
public class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Direction blockFaceToNotch(BlockFace face) {
        return switch (face) {
            case DOWN -> Direction.DOWN;
            case UP -> Direction.UP;
            case NORTH -> Direction.NORTH;
            case SOUTH -> Direction.SOUTH;
            case WEST -> Direction.WEST;
            case EAST -> Direction.EAST;
            default -> null;
        };
    }

    public net.minecraft.world.level.block.state.BlockState getNMS() {
        return world.getData(x, y, z).getState();
    }

    public ServerLevel getHandle() {
        return world.getHandle();
    }

    @Override
    public BlockData getBlockData() {
        return world.getData(x, y, z);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    @Override
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    @Override
    public Material getType() {
        return world.getData(x, y, z).getMaterial();
    }

    @Override
    public byte getLightLevel() {
        return getLightFromSky();
    }

    @Override
    public byte getLightFromSky() {
        return (byte) (y >= world.getHighestBlockYAt(x, z) ? 15 : 0);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    @Override
    public void setBlockData(BlockData data) {
        setBlockData(data, true);
    }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setData(x, y, z, (CraftBlockData) data);
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        world.setData(x, y, z, CraftBlockData.newData(type));
    }

    @Override
    public BlockFace getFace(Block block) {
        for (BlockFace face : BlockFace.values()) {
            if (x + face.getModX() == block.getX() && y + face.getModY() == block.getY() && z + face.getModZ() == block.getZ()) {
                return face;
            }
        }
        return null;
    }

    @Override
    public BlockState getState() {
        return CraftBlockState.of(this);
    }

    @Override
    public Biome getBiome() {
        return Biome.PLAINS;
    }

    @Override
    public double getTemperature() {
        return 0.8;
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    @Override
    public boolean isReplaceable() {
        Material t = getType();
        return t.isAir() || isLiquid() || t == Material.SHORT_GRASS || t == Material.TALL_GRASS || t == Material.FERN
            || t == Material.LARGE_FERN || t == Material.DEAD_BUSH || t == Material.SEAGRASS || t == Material.VINE
            || t == Material.GLOW_LICHEN || t == Material.HANGING_ROOTS || t == Material.FIRE || t == Material.LIGHT;
    }

    @Override
    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    @Override
    public boolean breakNaturally() {
        Material type = getType();
        if (type.isAir()) return false;
        for (ItemStack drop : getDrops()) world.dropItemNaturally(getLocation(), drop);
        setType(Material.AIR);
        return true;
    }

    @Override
    public boolean breakNaturally(ItemStack tool) {
        return breakNaturally();
    }

    @Override
    public Collection<ItemStack> getDrops() {
        Material type = getType();
        return type.isItem() ? List.of(new ItemStack(type)) : List.of();
    }

    @Override
    public Collection<ItemStack> getDrops(ItemStack tool) {
        return getDrops();
    }

    @Override
    public BoundingBox getBoundingBox() {
        return getType().isSolid() ? new BoundingBox(x, y, z, x + 1, y + 1, z + 1) : new BoundingBox(x, y, z, x, y, z);
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        world.getBlockMetadata(x, y, z).setMetadata(metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return world.getBlockMetadata(x, y, z).getMetadata(metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return world.getBlockMetadata(x, y, z).hasMetadata(metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        world.getBlockMetadata(x, y, z).removeMetadata(metadataKey, owningPlugin);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "CraftBlock{pos=" + x + "," + y + "," + z + ",type=" + getType() + ",data=" + getBlockData().getAsString() + "}";
    }
}
