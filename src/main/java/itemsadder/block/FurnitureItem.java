/*
 * Base behaviour for furniture held by an armor stand, item frame or item display. Placed entities
 * carry the item's namespaced id under placeableEntityKey. hasFurnitureId, getFurniture and the
 * ray-trace lookups use that id to recognise them. Subclasses configure scale, offset and flags;
 * the scale drives the entity's hitbox, and barrier blocks are filled into or cleared from that
 * hitbox.
 */
package itemsadder.block;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.jetbrains.annotations.Nullable;

public abstract class FurnitureItem extends Behaviour {
    /**
     * Stores the placing item's namespaced id on the entity; storeItemId writes it and
     * getFurniture reads it.
     */
    public final static NamespacedKey placeableEntityKey = new NamespacedKey("itemsadder", "placeable_entity_item");
    public final static NamespacedKey placeableBehaviourKey = new NamespacedKey("itemsadder", "placeable_behaviour_type");
    public final EntityType entityType;
    /**
     * The default true is always replaced by the constructor argument.
     */
    boolean fixedRotation = true;
    boolean small = false;
    /**
     * Sound set for this furniture, a fresh BlockSounds per instance.
     */
    public BlockSounds data;

    /**
     * Per-axis hitbox scale used by updateHitbox; each starts at 1.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float scaleZ = 1.0F;

    /**
     * Per-axis offsets set through setOffset; they start at 0.
     */
    public float offsetX;
    public float offsetY;
    public float offsetZ;

    protected boolean canRotate;
    protected boolean canStack;
    protected boolean canPush;

    public FurnitureItem(CustomItem owner, EntityType entityType, boolean fixedRotation, boolean small) {
        super(owner);
        this.entityType = entityType;
        this.fixedRotation = fixedRotation;
        this.small = small;
        this.data = new BlockSounds();
    }

    public boolean isFixedRotation() {
        return this.fixedRotation;
    }

    public boolean isSmall() {
        return this.small;
    }

    public void setScale(float x, float y, float z) {
        this.scaleX = x;
        this.scaleY = y;
        this.scaleZ = z;
    }

    public void setOffset(float x, float y, float z) {
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
    }

    public void setFlags(boolean canRotate, boolean canStack, boolean canPush) {
        this.canRotate = canRotate;
        this.canStack = canStack;
        this.canPush = canPush;
    }

    public void storeItemId(Entity entity, CustomItem customItem) {
        entity.getPersistentDataContainer().set(placeableEntityKey, PersistentDataType.STRING, customItem.getNamespacedID());
    }

    public static boolean isFurnitureEntity(Entity entity) {
        // Only these three entity classes can hold furniture; getItemStack accepts exactly the
        // same set.
        return entity instanceof ArmorStand || entity instanceof ItemFrame || entity instanceof ItemDisplay;
    }

    public static boolean hasFurnitureId(Entity entity) {
        if (!isFurnitureEntity(entity)) {
            return false;
        } else {
            return entity.getPersistentDataContainer().has(placeableEntityKey, PersistentDataType.STRING);
        }
    }

    @Nullable
    public static FurnitureItem getFurniture(Entity e, String placeableBehaviourType) {
        // Reads the id tag and looks up its item; no item gives null. Otherwise the behaviour
        // under placeableBehaviourType is cast to FurnitureItem.
        CustomItem customItem = ItemRegistry.getInstance().getItem(e.getPersistentDataContainer().get(placeableEntityKey, PersistentDataType.STRING));
        if (customItem == null) {
            return null;
        } else {
            return (FurnitureItem)customItem.behaviours.getBehaviour(placeableBehaviourType);
        }
    }

    public static ItemStack getItemStack(Entity e) {
        // Pattern switch: the armor stand's helmet, the frame's item or the display's stack; a
        // null entity and any other type throw RuntimeException.
        return switch (e) {
            case ArmorStand stand ->  stand.getHelmet();
            case ItemFrame frame -> frame.getItem();
            case ItemDisplay itemDisplay -> itemDisplay.getItemStack();
            case null -> throw new RuntimeException("Failed to get ItemStack. Null entity.");
            default -> {
                String entityTypeName = String.valueOf(e.getType());
                throw new RuntimeException("Failed to get ItemStack. Entity '" + entityTypeName + "' can't be a furniture!");
            }
        };
    }

    @Nullable
    public static Entity getTargetedEntity(Player player) {
        Pair2<Entity, Location> furnitureEntity = getTargetedFurniture(player);
        if (furnitureEntity == null) {
            return null;
        } else {
            return furnitureEntity.first;
        }
    }

    @Nullable
    public static Pair2<Entity, Location> getTargetedFurniture(Player player) {
        // The first trace hits entities within 5 blocks using a 0.02 margin; only an entity tagged
        // as furniture goes on to the block check.
        PlayerRayTrace rayTrace = PlayerRayTrace.create(player, 5.0, 0.02D);
        if (!rayTrace.trace(TraceTarget.ENTITY)) {
            return null;
        } else if (!rayTrace.hasHitEntity()) {
            return null;
        } else {
            Entity hitEntity = rayTrace.getHitEntity();
            if (!hasFurnitureId(hitEntity)) {
                return null;
            } else {
                // The second trace finds blocks on the same line, so a block in front of the
                // furniture can hide it.
                PlayerRayTrace rayTraceBlock = new PlayerRayTrace(player, 5.0);
                if (rayTraceBlock.trace(TraceTarget.BLOCK) && rayTraceBlock.hasHitBlock()) {
                    Block hitBlock = rayTraceBlock.getHitBlock();
                    // Barriers skip the blocking test, since placeBarriers fills furniture boxes
                    // with them. A closer non-barrier block hides the entity unless the block's
                    // box fully contains the entity's box.
                    if (hitBlock.getType() != Material.BARRIER) {
                        Location eyeLocation = player.getEyeLocation();
                        // A real block sits between the player and the furniture.
                        if (rayTraceBlock.getHitLocation().distance(eyeLocation) < rayTrace.getHitLocation().distance(eyeLocation) && !hitBlock.getBoundingBox().contains(hitEntity.getBoundingBox())) {
                            return null;
                        }
                    }

                    // For entities other than armor stands, updateFurniture runs two ticks later;
                    // it is scheduled even when the barrier check below then returns null.
                    SchedulerUtils.runSyncLaterIf(() -> {
                        FurnitureEntity.updateFurniture(hitEntity);
                    }, 2L, hitEntity.getType() != EntityType.ARMOR_STAND);
                    // expand(-0.5) shrinks a full block box to its centre point, so a hit barrier
                    // is accepted only when its centre lies inside the entity's box.
                    if (hitBlock.getType() == Material.BARRIER && !hitEntity.getBoundingBox().contains(hitBlock.getBoundingBox().expand(-0.5D))) {
                        return null;
                    }
                }

                // Returns the entity and the point where the first trace hit it.
                return new Pair2(hitEntity, rayTrace.getHitLocation());
            }
        }
    }

    public void updateHitbox(Entity entity) {
        // Resizes the entity's box from the stored scales through EntityHelper.
        EntityHelper.setEntityBoxSize(entity, this.scaleX, this.scaleZ, this.scaleY);
    }

    public void breakFurniture(Entity entity) {
        // Breaking only removes barriers here, with no build check since no player is passed.
        this.removeBarriers(entity);
    }

    public void placeBarriers(Entity entity, @Nullable final Player player) {
        // Shrinks the box by 0.5 on every side before collecting positions: a box from x 0 to 2
        // becomes 0.5 to 1.5.
        BoundingBox bb = entity.getBoundingBox().expand(-0.5D);
        final List<Location> blocks = FurnitureEntity.getBlocksInBox(entity.getWorld(), bb.getMinX(), bb.getMaxX(), bb.getMinY(), bb.getMaxY(), bb.getMinZ(), bb.getMaxZ());
        // The timer runs every tick from the first. Each run handles five entries, and reading
        // past the list end throws IndexOutOfBoundsException, which cancels the task. For example,
        // 17 blocks go in batches 0-4, 5-9, 10-14, then 15-16.
        if (blocks.size() > 15) {
            // Large areas are filled 5 blocks per tick until the list runs out.
            final AtomicInteger index = new AtomicInteger();
            SchedulerUtils.runTimerConsumerTask((Consumer<BukkitRunnable>) (task) -> {
                try {
                    int i;
                    Block block;
                    for(i = index.get(); i < index.get() + 5; ++i) {
                        block = blocks.get(i).getBlock();
                        // A barrier goes only into replaceable blocks that
                        // BlockHelper.isTopSupported accepts, and only where the player may build
                        // when one is given; the false flag skips physics updates.
                        if (LocationUtils.isReplaceable(block) && BlockHelper.isTopSupported(block) && (player == null || LocationUtils.canBuild(block, player))) {
                            block.setType(Material.BARRIER, false);
                        }
                    }

                    index.set(i);
                } catch (IndexOutOfBoundsException e) {
                    task.cancel();
                }

            }, 0L, 1L);
        } else {
            for (Location loc : blocks) {
                Block block = loc.getBlock();
                if (LocationUtils.isReplaceable(block) && BlockHelper.isTopSupported(block) && (player == null || LocationUtils.canBuild(block, player))) {
                    block.setType(Material.BARRIER, false);
                }
            }

        }
    }

    public void removeBarriers(Entity entity) {
        clearBarriers(entity, (Player)null);
    }

    /**
     * Mirror of placeBarriers over the same shrunken box: only existing barriers become air, with
     * the same 15-block threshold and five-per-tick batching. A null player skips the build check.
     */
    public static void clearBarriers(Entity entity, @Nullable final Player player) {
        BoundingBox bb = entity.getBoundingBox().expand(-0.5D);
        final List<Location> blocks = FurnitureEntity.getBlocksInBox(entity.getWorld(), bb.getMinX(), bb.getMaxX(), bb.getMinY(), bb.getMaxY(), bb.getMinZ(), bb.getMaxZ());
        if (blocks.size() > 15) {
            // Large areas are cleared 5 blocks per tick until the list runs out.
            final AtomicInteger index = new AtomicInteger();
            SchedulerUtils.runTimerConsumerTask((Consumer<BukkitRunnable>) (task) -> {
                try {
                    int i;
                    Block block;
                    for(i = index.get(); i < index.get() + 5; ++i) {
                        block = blocks.get(i).getBlock();
                        if (block.getType() == Material.BARRIER && (player == null || LocationUtils.canBuild(block, player))) {
                            block.setType(Material.AIR, false);
                        }
                    }

                    index.set(i);
                } catch (IndexOutOfBoundsException e) {
                    task.cancel();
                }

            }, 0L, 1L);
        } else {
            for (Location loc : blocks) {
                Block block = loc.getBlock();
                if (block.getType() == Material.BARRIER && (player == null || LocationUtils.canBuild(block, player))) {
                    block.setType(Material.AIR, false);
                }
            }

        }
    }
}
