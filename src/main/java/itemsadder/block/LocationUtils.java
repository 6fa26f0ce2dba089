package itemsadder.block;

import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.Plugins.Flags.Result;
import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.ProtectionPlugins;
import dev.lone.itemsadder.Core.OtherPlugins.ProtectionPlugins.WorldGuardFlagsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Rotation;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

/**
 * Location, direction and nearby-player helpers, and the plugin's own build rules: a player may
 * build, break or hit where no other plugin cancels the marked events fired for the action.
 */
public class LocationUtils {

    private static final BlockFace[] FACES = {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST};
    private static final double REACH = 6.0;

    /**
     * What a look passes through; the second set also sees through liquids.
     */
    public static final Set<Material> transparentMaterials = EnumSet.of(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR);
    public static final Set<Material> transparentMaterialsAlt = EnumSet.of(Material.AIR, Material.CAVE_AIR, Material.VOID_AIR, Material.WATER, Material.LAVA);

    // Build rules

    public static boolean canBuild(Block block, Player player) {
        CustomBlockPlaceEvent2 event = new CustomBlockPlaceEvent2(block, block.getState(), block.getRelative(BlockFace.DOWN), player.getInventory().getItemInMainHand(), player, true);
        return EventRegistrar.callEvent(event) && event.canBuild();
    }

    /**
     * A null player (an offline shooter) can't be checked and is refused.
     */
    public static boolean canBreak(Block block, @Nullable Player player) {
        return player != null && EventRegistrar.callEvent(new CustomBlockBreakEvent2(block, player));
    }

    public static boolean canDamage(Entity player, @Nullable Entity entity) {
        return entity != null && EventRegistrar.callEvent(new CustomDamageEvent(player, entity, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 0.0D));
    }

    /**
     * A region there denies the player the interact flag; outside regions and with bypass nothing is protected.
     */
    public static boolean isProtected(Player player, Block block) {
        return ProtectionPlugins.hasWorldGuard && WorldGuardFlagsManager.test(com.sk89q.worldguard.protection.flags.Flags.INTERACT, player, block.getLocation()) == Result.DENY;
    }

    public static boolean canReach(Block block, Player player) {
        return player.getWorld() == block.getWorld() && player.getEyeLocation().distance(getCenter(block)) <= REACH;
    }

    public static boolean canIgniteTnt(Block block) {
        return EventRegistrar.callEvent(new BlockIgniteEvent(block, BlockIgniteEvent.IgniteCause.SPREAD, (Entity) null));
    }

    /**
     * Tells other plugins (loggers, protections) that the player placed a block there.
     */
    public static void onPlaced(Block placed, Player player, Block against, ItemStack item) {
        EventRegistrar.callEvent(new CustomBlockPlaceEvent2(placed, placed.getState(), against, item, player, true));
    }

    public static boolean isReplaceable(Block block) {
        return block.isEmpty() || block.isLiquid() || block.isReplaceable();
    }

    public static boolean isBlockedFor(Player player, Block block) {
        return !block.isPassable() || isOccupied(player, block);
    }

    /**
     * An entity other than the player stands in the block.
     */
    public static boolean isOccupied(Player player, Block block) {
        return !block.getWorld().getNearbyEntities(getCenter(block), 0.5, 0.5, 0.5, e -> e != player).isEmpty();
    }

    public static boolean isValidMiningTarget(@Nullable Block block) {
        return block != null && !block.getType().isAir() && block.getChunk().isLoaded();
    }

    public static boolean isActive(Block block) {
        return block.getChunk().isLoaded() && block.getType() == Material.JUKEBOX;
    }

    public static boolean hasRaycastHit(Player player) {
        return player.getTargetBlockExact((int) REACH) != null;
    }

    public static boolean isLineOfSight(Player player, Entity entity) {
        return player.hasLineOfSight(entity);
    }

    // Chunks

    public static boolean isChunkActive(Chunk chunk) {
        return chunk.isLoaded() && chunk.isEntitiesLoaded();
    }

    public static boolean isChunkLoaded(World world, int chunkX, int chunkZ) {
        return world.isChunkLoaded(chunkX, chunkZ);
    }

    // Nearby

    public static List<Player> getNearbyPlayers(Location location, double radius) {
        List<Player> players = new ArrayList<>();
        for (Player player : location.getWorld().getPlayers()) {
            if (player.getLocation().distanceSquared(location) <= radius * radius) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * The players whose view distance reaches the location.
     */
    public static List<Player> getViewers(Location location) {
        return getNearbyPlayers(location, location.getWorld().getViewDistance() * 16.0);
    }

    public static Collection<Entity> getNearbyEntities(Location location, double radius) {
        return location.getWorld().getNearbyEntities(location, radius, radius, radius);
    }

    public static Collection<Entity> getNearbyEntities(Location location, double radius, EntityType type) {
        return location.getWorld().getNearbyEntities(location, radius, radius, radius, e -> e.getType() == type);
    }

    // Positions and directions

    public static Location normalize(Location location) {
        return location.getBlock().getLocation();
    }

    public static Location getCenter(Block block) {
        return block.getLocation().add(0.5, 0.5, 0.5);
    }

    public static Location getParticleLocation(Block block) {
        return block.getLocation().add(0.5, 1.2, 0.5);
    }

    public static double angleBetween(Location a, Location b) {
        return Math.toDegrees(a.getDirection().angle(b.getDirection()));
    }

    /**
     * To the nearest quarter turn, or eighth with diagonals.
     */
    public static float snapYaw(float yaw, boolean diagonals) {
        float step = diagonals ? 45f : 90f;
        return Math.round(yaw / step) * step;
    }

    public static BlockFace yawToFace(float yaw) {
        return FACES[Math.floorMod(Math.round(yaw / 90f), 4)];
    }

    public static float faceToYaw(BlockFace face) {
        switch (face) {
            case WEST: return 90f;
            case NORTH: return 180f;
            case EAST: return -90f;
            default: return 0f;
        }
    }

    public static BlockFace directionToFace(Vector direction) {
        double x = direction.getX(), y = direction.getY(), z = direction.getZ();
        if (Math.abs(y) > Math.abs(x) && Math.abs(y) > Math.abs(z)) {
            return y > 0 ? BlockFace.UP : BlockFace.DOWN;
        }
        if (Math.abs(x) > Math.abs(z)) {
            return x > 0 ? BlockFace.EAST : BlockFace.WEST;
        }
        return z > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
    }

    /**
     * An item frame's rotation for the yaw: eight steps of 45 degrees.
     */
    public static Rotation yawToRotation(float yaw) {
        return Rotation.values()[Math.floorMod(Math.round(yaw / 45f), 8)];
    }

    public static BlockFace rotationToFace(Rotation rotation) {
        return yawToFace(rotation.ordinal() * 45f);
    }

    // Text

    public static String formatBlock(Block block) {
        return block.getX() + " " + block.getY() + " " + block.getZ();
    }

    public static String formatBlockChunk(Block block) {
        return "(chunk " + (block.getX() >> 4) + " " + (block.getZ() >> 4) + ")";
    }
}
