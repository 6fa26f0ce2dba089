// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.block): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.block;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.block.Furnace;
import org.bukkit.block.Jukebox;
import org.bukkit.block.TileState;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_21_R5.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_21_R5.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_21_R5.persistence.CraftPersistentDataContainer;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

/** A snapshot of a block: its data, written back by update(). */
public class CraftBlockState implements BlockState {
    protected final CraftBlock block;
    protected CraftBlockData data;

    public CraftBlockState(CraftBlock block, CraftBlockData data) {
        this.block = block;
        this.data = data;
    }

    static CraftBlockState of(CraftBlock block) {
        CraftBlockData data = (CraftBlockData) block.getBlockData();
        return switch (data.getMaterial().name()) {
            case "FURNACE", "BLAST_FURNACE", "SMOKER" -> new CraftFurnace(block, data);
            case "JUKEBOX" -> new CraftJukebox(block, data);
            case "SPAWNER" -> new CraftCreatureSpawner(block, data);
            case "CHEST", "TRAPPED_CHEST", "ENDER_CHEST", "OAK_SIGN", "PLAYER_HEAD", "NOTE_BLOCK_ENTITY", "CRAFTER" -> new CraftTileState(block, data);
            default -> new CraftBlockState(block, data);
        };
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public BlockData getBlockData() {
        return data.clone();
    }

    @Override
    public Material getType() {
        return data.getMaterial();
    }

    @Override
    public void setType(Material type) {
        if (type != data.getMaterial()) data = CraftBlockData.newData(type);
    }

    @Override
    public void setBlockData(BlockData data) {
        this.data = ((CraftBlockData) data).clone();
    }

    @Override
    public World getWorld() {
        return block == null ? null : block.getWorld();
    }

    @Override
    public int getX() {
        return block == null ? 0 : block.getX();
    }

    @Override
    public int getY() {
        return block == null ? 0 : block.getY();
    }

    @Override
    public int getZ() {
        return block == null ? 0 : block.getZ();
    }

    @Override
    public Location getLocation() {
        return block == null ? null : block.getLocation();
    }

    @Override
    public boolean update() {
        return update(false, true);
    }

    @Override
    public boolean update(boolean force) {
        return update(force, true);
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (block == null) return false;
        if (!force && block.getType() != data.getMaterial()) return false;
        block.setBlockData(data, applyPhysics);
        return true;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        block.setMetadata(metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return block.getMetadata(metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return block.hasMetadata(metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        block.removeMetadata(metadataKey, owningPlugin);
    }

    protected CraftChunk.TileData tile() {
        return ((CraftWorld) block.getWorld()).getTile(block.getX(), block.getY(), block.getZ());
    }

    /** A block with tile data: a persistent data container kept with the block. */
    public static class CraftTileState extends CraftBlockState implements TileState {
        protected final CraftPersistentDataContainer persistentDataContainer;

        CraftTileState(CraftBlock block, CraftBlockData data) {
            super(block, data);
            this.persistentDataContainer = new CraftPersistentDataContainer(tile().persistentDataContainer);
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return persistentDataContainer;
        }

        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            if (!super.update(force, applyPhysics)) return false;
            CraftPersistentDataContainer stored = tile().persistentDataContainer;
            for (org.bukkit.NamespacedKey k : stored.getKeys()) stored.remove(k);
            persistentDataContainer.copyTo(stored, true);
            return true;
        }
    }

    public static class CraftFurnace extends CraftTileState implements Furnace {
        CraftFurnace(CraftBlock block, CraftBlockData data) {
            super(block, data);
        }

        @Override
        public FurnaceInventory getInventory() {
            CraftChunk.TileData t = tile();
            if (t.inventory == null) t.inventory = new CraftInventory.CraftFurnaceInventory(this);
            return (FurnaceInventory) t.inventory;
        }
    }

    public static class CraftJukebox extends CraftTileState implements Jukebox {
        CraftJukebox(CraftBlock block, CraftBlockData data) {
            super(block, data);
        }

        @Override
        public boolean isPlaying() {
            ItemStack r = tile().record;
            return r != null && !r.getType().isAir();
        }

        @Override
        public ItemStack getRecord() {
            ItemStack r = tile().record;
            return r == null ? new ItemStack(Material.AIR) : r.clone();
        }
    }

    public static class CraftCreatureSpawner extends CraftTileState implements CreatureSpawner {
        CraftCreatureSpawner(CraftBlock block, CraftBlockData data) {
            super(block, data);
        }
    }
}
