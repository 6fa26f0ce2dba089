/*
 * Script-facing world helpers. They find custom blocks and resolve blocks and locations from world
 * names and coordinates. They place, remove and break blocks while keeping the plugin's per-region
 * custom block cache in step. They also play particles and sounds, and store typed data on blocks.
 * Block mutators fetch the ItemRegistry region cache for the block's location. A custom block has
 * its cache entry removed and its state cleared before its material changes, while a vanilla block
 * goes straight to Bukkit. Block data calls wrap the block in a CustomBlockData container and
 * delegate to the typed accessors in ScriptingUtils.
 */
package dev.lone.itemsadder.api.scriptinginternal;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.CustomBlock;

import com.jeff_media.customblockdata.CustomBlockData;

import itemsadder.block.BlockUtils;
import itemsadder.block.EnumParser;
import itemsadder.block.ItemRegistry;
import itemsadder.block.PlacedCustomBlock;
import itemsadder.block.PlayerFilter;
import itemsadder.block.VehicleActionEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.Nullable;

public class WorldUtils {

    public static boolean isCustom(Block block) {
        // Null and air are answered without consulting the registry, so an empty block is never
        // reported as custom.
        if(block == null) return false;
        if (block.getType() == Material.AIR) return false;

        return ItemRegistry.isCustomBlock(block);
    }

    @Nullable
    public static CustomBlock customBlock(Block block) {
        // Returns null for null or air; any other block yields whatever
        // CustomBlock.byAlreadyPlaced returns for it.
        if(block == null) return null;
        if (block.getType() == Material.AIR) return null;
        return CustomBlock.byAlreadyPlaced(block);
    }

    @Nullable
    public static CustomBlock customBlock(Location location) {
        if (location == null) return null;
        return customBlock(location.getBlock());
    }

    // Get block at (could be null if world is not loaded!)
    @Nullable
    public static Block block(String worldName, int x, int y, int z) {
        // A null name is rejected here before the world lookup.
        if (worldName == null) {
            return null;
        }
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }
        return world.getBlockAt(x, y, z);
    }

    // Get block at
    public static Block block(World world, int x, int y, int z) {
        // No null check, so a null world throws NullPointerException.
        return world.getBlockAt(x, y, z);
    }

    @Nullable
    public static Block block(Location location) {
        // A null location throws NullPointerException; only a location without a world yields
        // null.
        if (location.getWorld() == null)
            return null;

        // Uses the location's block coordinates, which floor the doubles, so x = -0.5 selects
        // block -1.
        return location.getWorld().getBlockAt(location);
    }

    /**
     * A vanilla block is simply set to air. A custom block has its cached data removed and its
     * state cleared before it is set to air.
     */
    public static void removeBlock(Block block) {
        // Null and air are no-ops, so the region cache is never fetched for them.
        if (block == null) return;

        if (block.getType() == Material.AIR) return;

        var location = block.getLocation();

        // Get the RegionCache for the location
        var regionCache = ItemRegistry.getInstance().getRegionCache(location);

        if (!regionCache.isCustomBlock(block)) {
            block.setType(Material.AIR);
            return;
        }

        // The cache entry and block state are dropped while the block still has its custom type,
        // before setType turns it to air.
        regionCache.removeBlockData(block);
        BlockUtils.clearBlockState(block);
        block.setType(Material.AIR);
    }

    public static void placeBlock(Block block, Material material) {
        if (block == null) return;

        // If it's already the correct material, do nothing.
        if (block.getType() == material) return;

        var location = block.getLocation();

        // Get the RegionCache for the location
        var regionCache = ItemRegistry.getInstance().getRegionCache(location);

        // Same cleanup as removeBlock. A vanilla block skips it and only has its material set.
        if (regionCache.isCustomBlock(block)) {
            // Clean up custom block data before changing the type.
            regionCache.removeBlockData(block);
            BlockUtils.clearBlockState(block);
        }

        // Now it's safe to set the new material.
        block.setType(material);
    }

    /**
     * The identifier is tried as a vanilla material first; matchMaterial accepts forms like
     * "stone" or "minecraft:stone". Only after that is it tried as a custom block ID. Returns
     * false when neither matches, but the block state has already been cleared by then.
     */
    public static boolean placeBlock(Block block, String identifier) {
        BlockUtils.clearBlockState(block);

        var material = Material.matchMaterial(identifier);
        if (material != null) {
            placeBlock(block, material);
            return true;
        }

        // Placement and any cache update are left to CustomBlock.place at the block's location.
        var customBlock = CustomBlock.getInstance(identifier);
        if (customBlock != null) {
            customBlock.place(block.getLocation());
            return true;
        }
        return false;
    }

    public static void placeBlock(Block block, CustomBlock customBlock) {
        // Clears the current state and places the given custom block. Neither argument is
        // null-checked.
        BlockUtils.clearBlockState(block);
        customBlock.place(block.getLocation());
    }

    // Get location at
    public static Location location(String worldName, int x, int y, int z) {
        // Returns null for a null name or an unloaded world; otherwise the integer coordinates
        // give a Location at the block's corner.
        if (worldName == null) {
            return null;
        }
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }
        return new Location(world, x, y, z);
    }

    public static void breakBlockNaturally(Player player, int x, int y, int z) {
        // The coordinates are resolved in the player's current world.
        breakBlockNaturally(player, new Location(player.getWorld(), x, y, z).getBlock());
    }

    public static void breakBlockNaturally(Player player, Block block) {
        if (block == null || block.getType() == Material.AIR) return;

        var location = block.getLocation();

        // Get the RegionCache for the location
        var regionCache = ItemRegistry.getInstance().getRegionCache(location);

        // A vanilla block uses Block.breakNaturally, which drops its items. A custom block is
        // handed to the plugin's break handling with the player attached.
        if (!regionCache.isCustomBlock(block)) {
            block.breakNaturally();
            return;
        }

        var id = regionCache.getCustomBlockId(block);
        // The ID stored in the region cache is looked up in pendingItems. A missing entry raises
        // RuntimeException naming the ID, and an entry of another type fails the cast with
        // ClassCastException.
        var placedBlock = (PlacedCustomBlock) ItemRegistry.getInstance().pendingItems.get(id);
        if (placedBlock == null)
            throw new RuntimeException("Unknown custom block: " + id);
        PlayerFilter.breakCustomBlock(
                new VehicleActionEvent(player, block, placedBlock, regionCache));
    }

    /**
     * A variant with no player. A custom block is removed through PlayerFilter.removeCustomBlock
     * using the cache, rather than through an event carrying a player.
     */
    public static void breakBlockNaturally(Block block) {
        if (block == null || block.getType() == Material.AIR) return;

        var location = block.getLocation();

        // Get the RegionCache for the location
        var regionCache = ItemRegistry.getInstance().getRegionCache(location);

        if (!regionCache.isCustomBlock(block)) {
            block.breakNaturally();
            return;
        }

        var id = regionCache.getCustomBlockId(block);
        var placedBlock = (PlacedCustomBlock) ItemRegistry.getInstance().pendingItems.get(id);
        if (placedBlock == null)
            throw new RuntimeException("Unknown custom block: " + id);
        PlayerFilter.removeCustomBlock(regionCache, block, placedBlock);
    }

    public static void playParticle(Location location, String particleName) {
        // Defaults to one particle, no spread and an extra value of 0.
        playParticle(location, particleName, 1, 0.0, 0.0, 0.0, 0.0);
    }

    public static void playParticle(Location location, String particleName, int count) {
        playParticle(location, particleName, count, 0.0, 0.0, 0.0, 0.0);
    }

    public static void playParticle(World world, double x, double y, double z, String particleName, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Builds the location from the world and coordinates, then shares the validation below.
        playParticle(new Location(world, x, y, z), particleName, count, offsetX, offsetY, offsetZ, extra);
    }

    public static void playParticle(Location location, String particleName, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // A null location, a null or empty name, or an unknown particle name throws
        // RuntimeException rather than doing nothing. A location without a world fails with
        // NullPointerException at the spawn call.
        if (location == null || particleName == null || particleName.isEmpty())
            throw new RuntimeException("Invalid parameters for playParticle");

        // Parse the Particle enum from its name.
        Particle particle = EnumParser.parseParticle(particleName);

        // Handle the case where the particle name is invalid.
        if (particle == null)
            throw new RuntimeException("Invalid particle name: " + particleName);

        // The offsets set the random spread on each axis. Extra is passed to Bukkit as-is, and for
        // many particles it acts as speed.
        location.getWorld().spawnParticle(particle, location,
                count,
                offsetX, offsetY, offsetZ,
                extra);
    }

    public static void playSound(Location location, String soundName) {
        // Plays at volume 1 and pitch 1. The string is passed as a sound key, so resource-pack
        // sounds can be named as well as vanilla ones, such as "minecraft:block.note_block.pling".
        if (location == null || soundName == null || soundName.isEmpty())
            throw new RuntimeException("Invalid parameters for playSound");

        location.getWorld().playSound(location,
                soundName,
                1.0f, 1.0f);
    }

    public static void playSound(Location location, String soundName, float volume, float pitch) {
        // Same validation as the two-argument form; volume and pitch go to Bukkit unchanged.
        if (location == null || soundName == null || soundName.isEmpty())
            throw new RuntimeException("Invalid parameters for playSound");

        location.getWorld().playSound(location,
                soundName,
                volume, pitch);
    }

    /**
     * Every data call creates a new CustomBlockData wrapper for the block, which keeps block data
     * in the chunk's container. The block data listener registration is invoked on each call,
     * ahead of creating the wrapper.
     */
    private static PersistentDataContainer getContainer(Block block) {
        if (block == null) {
            throw new IllegalArgumentException("Block cannot be null");
        }
        ItemRegistry.getInstance().eventBus.registerBlockDataListener();
        return new CustomBlockData(block, Main.getInstance());
    }

    public static boolean hasData(Block block, String namespace, String key) {
        // A null block throws IllegalArgumentException from getContainer before any key is built.
        return ScriptingUtils.hasData(getContainer(block), namespace, key);
    }

    public static void removeData(Block block, String namespace, String key) {
        ScriptingUtils.removeData(getContainer(block), namespace, key);
    }

    // --- Type-specific setters ---
    public static void setDataByte(Block block, String namespace, String key, byte value) {
        // The setters share one pattern: resolve the block's container and write through the
        // matching ScriptingUtils setter, overwriting any earlier value under the key.
        ScriptingUtils.setDataByte(getContainer(block), namespace, key, value);
    }

    public static void setDataShort(Block block, String namespace, String key, short value) {
        ScriptingUtils.setDataShort(getContainer(block), namespace, key, value);
    }

    public static void setDataInt(Block block, String namespace, String key, int value) {
        ScriptingUtils.setDataInt(getContainer(block), namespace, key, value);
    }

    public static void setDataLong(Block block, String namespace, String key, long value) {
        ScriptingUtils.setDataLong(getContainer(block), namespace, key, value);
    }

    public static void setDataFloat(Block block, String namespace, String key, float value) {
        ScriptingUtils.setDataFloat(getContainer(block), namespace, key, value);
    }

    public static void setDataDouble(Block block, String namespace, String key, double value) {
        ScriptingUtils.setDataDouble(getContainer(block), namespace, key, value);
    }

    public static void setDataBool(Block block, String namespace, String key, boolean value) {
        ScriptingUtils.setDataBool(getContainer(block), namespace, key, value);
    }

    public static void setDataString(Block block, String namespace, String key, String value) {
        ScriptingUtils.setDataString(getContainer(block), namespace, key, value);
    }

    // --- Type-specific getters ---
    public static byte getDataByte(Block block, String namespace, String key, byte def) {
        // The getters return def when the key is absent and follow the ScriptingUtils rule for a
        // key stored under another type.
        return ScriptingUtils.getDataByte(getContainer(block), namespace, key, def);
    }

    public static short getDataShort(Block block, String namespace, String key, short def) {
        return ScriptingUtils.getDataShort(getContainer(block), namespace, key, def);
    }

    public static int getDataInt(Block block, String namespace, String key, int def) {
        return ScriptingUtils.getDataInt(getContainer(block), namespace, key, def);
    }

    public static long getDataLong(Block block, String namespace, String key, long def) {
        return ScriptingUtils.getDataLong(getContainer(block), namespace, key, def);
    }

    public static float getDataFloat(Block block, String namespace, String key, float def) {
        return ScriptingUtils.getDataFloat(getContainer(block), namespace, key, def);
    }

    public static double getDataDouble(Block block, String namespace, String key, double def) {
        return ScriptingUtils.getDataDouble(getContainer(block), namespace, key, def);
    }

    public static boolean getDataBool(Block block, String namespace, String key, boolean def) {
        return ScriptingUtils.getDataBool(getContainer(block), namespace, key, def);
    }

    public static String getDataString(Block block, String namespace, String key, String def) {
        // A null def comes back as null when the block has no string under the key.
        return ScriptingUtils.getDataString(getContainer(block), namespace, key, def);
    }
}
