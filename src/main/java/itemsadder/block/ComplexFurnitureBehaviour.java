/*
 * Places, finds and removes furniture that is a custom entity spawned from an item. place checks
 * permission, a per-chunk cap and block occupancy. It then spawns the entity facing the player,
 * tags it with the item's namespaced id under complexFurnitureKey, and may add light or barrier
 * blocks inside its box. getTargetedFurniture and getFurnitureOf read that tag back to build an
 * EntityHolder. breakFurniture takes that holder to clear those blocks, stop the renderer, drop
 * the item and fire the break trigger. getBlocksInBox serves both sides, and the shared cooldowns
 * map throttles targeting.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.Nullable;

import dev.lone.itemsadder.PermissionChecks;

public class ComplexFurnitureBehaviour extends Behaviour {
    public static final String COMPLEX_FURNITURE_ID = "complex_furniture";
    /**
     * Key of the string tag holding the placed item's namespaced id; the lookups below never treat
     * an entity without it as complex furniture.
     */
    public final static NamespacedKey complexFurnitureKey = new NamespacedKey("itemsadder", "complex_furniture");
    /**
     * Throttle state handed to HitCounter. As a WeakHashMap, it drops entries once their keys are
     * no longer referenced elsewhere.
     */
    public static WeakHashMap cooldowns = new WeakHashMap();
    public String entityId;
    public boolean isStatic;
    /**
     * Per-chunk cap on registered custom entities; null falls back to
     * ItemsAdderSettings.entitiesMaxPerChunk.
     */
    public Integer limit;
    @Nullable
    private final Integer lightLevel;
    @Nullable
    private final Boolean solid;
    @Nullable
    public final Boolean dropsItem;
    /**
     * Vertical shift used when placed against the bottom face; upOffset serves the top face and
     * sideOffset the four horizontal faces.
     */
    public final double downOffset;
    public final double upOffset;
    public final double sideOffset;
    /**
     * Passed to PermissionChecks for both placing and breaking; null is handed through as is.
     */
    @Nullable
    public final String permission;
    public BlockSounds events;

    /**
     * Casts the behaviour registered under the complex_furniture id, the same string as
     * COMPLEX_FURNITURE_ID.
     */
    public static ComplexFurnitureBehaviour getComplexFurniture(CustomItem item) {
        return (ComplexFurnitureBehaviour)item.behaviours.getBehaviour("complex_furniture");
    }

    /**
     * A null isStatic counts as false. An id without a colon gets the owner's namespace, so
     * "chair" in "deco" becomes "deco:chair". Ids unknown to EntityManager throw.
     */
    public ComplexFurnitureBehaviour(CustomItem owner, String entityId, @Nullable Boolean isStatic, @Nullable Integer limit, @Nullable Integer lightLevel, @Nullable Boolean solid, @Nullable Boolean dropsItem, @Nullable String permission, @Nullable BlockSounds events, double downOffset, double upOffset, double sideOffset) {
        super(owner);
        this.isStatic = isStatic != null && isStatic;
        this.limit = limit;
        this.lightLevel = lightLevel;
        this.solid = solid;
        this.dropsItem = dropsItem;
        this.permission = permission;
        this.events = events;
        this.downOffset = downOffset;
        this.upOffset = upOffset;
        this.sideOffset = sideOffset;
        if (!entityId.contains(":")) {
            entityId = owner.getNamespace() + ":" + entityId;
        }

        if (EntityManager.getInstance().entitiesById.containsKey(entityId)) {
            this.entityId = entityId;
        } else {
            throw new IllegalArgumentException("Invalid custom entity id: " + entityId);
        }
    }

    public void place(Player player, CustomItem item, ItemStack stack, Location location, @Nullable BlockFace blockFace) {
        // A failed permission check leaves the method with no effect.
        if (PermissionChecks.canPlaceComplexFurniture(player, this.permission)) {
            // Counts registered custom entities in the target chunk and stops as soon as the count
            // reaches the cap; with a cap of 3, finding the third such entity aborts placement.
            int entitiesInChunkMax = this.limit != null ? this.limit : ItemsAdderSettings.entitiesMaxPerChunk;
            int entitiesInChunk = 0;
            for (Entity entity : location.getChunk().getEntities()) {
                if (EntityManager.getInstance().isRegisteredEntity(entity) && ++entitiesInChunk >= entitiesInChunkMax) {
                    return;
                }
            }

            // Refuse to place where another custom entity already occupies the block.
            BoundingBox box = BoundingBox.of(location.getBlock());
            Collection<Entity> nearEntities = location.getWorld().getNearbyEntities(box, (e) -> {
                return EntityManager.getInstance().isRegisteredEntity(e);
            });
            for (Entity entity : nearEntities) {
                if (box.overlaps(entity.getBoundingBox())) {
                    return;
                }
            }

            // Turns the furniture back toward the player: a player yaw of 30 gives the entity a
            // yaw of 210.
            location.setYaw(player.getLocation().getYaw() + 180.0F);
            // Offsets move the spawn point along the clicked face's axis: NORTH subtracts
            // sideOffset from z, EAST adds it to x, and SELF or any other face leaves the location
            // unchanged.
            if (blockFace != null) {
                switch (blockFace) {
                    case UP:
                        location.add(0.0D, this.upOffset, 0.0D);
                        break;
                    case DOWN:
                        location.add(0.0D, this.downOffset, 0.0D);
                        break;
                    case NORTH:
                        location.add(0.0D, 0.0D, -this.sideOffset);
                        break;
                    case SOUTH:
                        location.add(0.0D, 0.0D, this.sideOffset);
                        break;
                    case WEST:
                        location.add(-this.sideOffset, 0.0D, 0.0D);
                        break;
                    case EAST:
                        location.add(this.sideOffset, 0.0D, 0.0D);
                    case SELF:
                    default:
                }
            }

            // Every player in the placer's world is passed as a viewer. The stack is shrunk only
            // inside the callback, so a spawn that never invokes it costs the player nothing.
            LivingEntity spawnedEntity = EntityManager.getInstance().spawnWithViewers(this.entityId, location, null, player.getWorld().getPlayers(), false, false, false, false, this.isStatic, (spawnedCallback) -> {
                spawnedCallback.setInvulnerable(true);
                ((LivingEntity) spawnedCallback).setAI(false);
                ((LivingEntity) spawnedCallback).setRemoveWhenFarAway(false);
                // Gravity is off exactly when solid or a positive light level is set, the same
                // condition that makes the code below fill blocks in the entity's box.
                if (this.solid != null && this.solid || this.lightLevel != null && this.lightLevel > 0) {
                    spawnedCallback.setGravity(false);
                }

                // getTargetedFurniture and getFurnitureOf read this tag back to find the item.
                spawnedCallback.getPersistentDataContainer().set(complexFurnitureKey, PersistentDataType.STRING, item.getNamespacedID());
                if (player.getGameMode() != GameMode.CREATIVE) {
                    ItemUtils.shrinkByOne(stack);
                }

            }).getNullableEntity();

            assert spawnedEntity != null;

            // Only blocks chosen by the coverage rule of getBlocksInBox, and where the player may
            // build, are changed; blocks that are already solid are never replaced by barriers.
            if (this.lightLevel != null && this.lightLevel > 0 || this.solid != null && this.solid) {
                BoundingBox spawnEntityBB = spawnedEntity.getBoundingBox();
                getBlocksInBox(player.getWorld(), spawnEntityBB, true).forEach((blockLocation) -> {
                    Block block = ((Location) blockLocation).getBlock();
                    if (LocationUtils.canBuild(block, player)) {
                        if (this.lightLevel != null && this.lightLevel > 0) {
                            BlockUtils.setLight(block, this.lightLevel);
                        }

                        if (this.solid != null && this.solid && !block.getType().isSolid()) {
                            block.setType(Material.BARRIER);
                        }
                    }

                });
            }

            FurnitureEntity.drawHitboxLoop(spawnedEntity, player, true);
            // The place sound plays at the location after the face offset was added.
            this.events.playPlace(location);
        }
    }

    /**
     * Breaks only when both the permission check and LocationUtils.canDamage pass; otherwise
     * nothing changes.
     */
    public static void breakFurniture(Player player, EntityHolder entityHolder) {
        if (PermissionChecks.canBreakComplexFurniture(player, entityHolder.complexFurniture.permission)) {
            if (LocationUtils.canDamage(player, entityHolder.getModeledEntity().getNullableEntity())) {
                LivingEntity entity = entityHolder.modeledEntity.getNullableEntity();

                assert entity != null;

                BoundingBox box = entity.getBoundingBox();
                // Takes every block position in the box, not only the 30% covered ones, so it
                // includes each block that place could have lit or turned to barrier for the same
                // box. Barriers become air, and block data is removed, only where the player may
                // break.
                getBlocksInBox(player.getWorld(), box, false).forEach((blockLocation) -> {
                    Block block = ((Location) blockLocation).getBlock();
                    if (LocationUtils.canBreak(block, player)) {
                        if (block.getType() == Material.BARRIER) {
                            block.setType(Material.AIR);
                        }

                        BlockUtils.removeBlockData(block);
                    }

                });
                EntityManager.getInstance().stopRenderer(entityHolder.modeledEntity, true, false);
                ComplexFurnitureBehaviour complexFurniture = getComplexFurniture(entityHolder.customItem);
                // A fresh stack of the item is dropped near the entity's location.
                if ((complexFurniture.dropsItem != null && complexFurniture.dropsItem) && player.getGameMode() != GameMode.CREATIVE) {
                    LocationFormatter.dropStackNear(entity.getLocation(), entityHolder.customItem.createItemStack(), player);
                }

                // box was read before the renderer stopped, so this call still gets the entity's
                // former bounds.
                FurnitureEntity.drawBoxLoop(box, player, true);
                fireBreakEvent(player, entityHolder);
                complexFurniture.events.playBreak(entity.getLocation());
            }
        }
    }

    /**
     * Builds a zero-damage ENTITY_ATTACK event from the player on the furniture entity. It hands
     * that event to the item's PLACED_FURNITURE_BREAK trigger, creating a fresh item stack for
     * each handler call.
     */
    private static void fireBreakEvent(Player player, EntityHolder entityHolder) {
        CustomDamageEvent customDamageEvent = new CustomDamageEvent(player, entityHolder.modeledEntity.getNullableEntity(), EntityDamageEvent.DamageCause.ENTITY_ATTACK, 0.0D);
        entityHolder.customItem.runTrigger(player, EquipState.PLACED_FURNITURE_BREAK, (handler) -> {
            ItemStack stack = entityHolder.customItem.createItemStack();
            return handler.handle(customDamageEvent, entityHolder.customItem, stack);
        });
    }

    /**
     * Returns distinct block locations in loaded chunks within the floored bounds of box, in no
     * set order since they pass through a HashSet. With gravityEnabled false every position
     * counts; with true only blocks overlapping box by at least 0.3 of their volume count. For
     * example, a box from x 0.5 to 1.2 that fills y and z covers 0.5 of block x=0 (kept) and 0.2
     * of block x=1 (skipped).
     */
    public static List getBlocksInBox(World world, BoundingBox box, boolean gravityEnabled) {
        Set<Location> blocks = new HashSet();
        int xMin = (int)Math.floor(box.getMinX());
        int xMax = (int)Math.floor(box.getMaxX());
        int yMin = (int)Math.floor(box.getMinY());
        int yMax = (int)Math.floor(box.getMaxY());
        int zMin = (int)Math.floor(box.getMinZ());
        int zMax = (int)Math.floor(box.getMaxZ());

        for(int x = xMin; x <= xMax; ++x) {
            for(int y = yMin; y <= yMax; ++y) {
                for(int z = zMin; z <= zMax; ++z) {
                    // x >> 4 and z >> 4 turn block coordinates into chunk coordinates, so -1 maps
                    // to chunk -1 and 17 to chunk 1; blocks in unloaded chunks are skipped without
                    // being fetched.
                    if (LocationUtils.isChunkLoaded(world, x >> 4, z >> 4)) {
                        if (!gravityEnabled) {
                            blocks.add(new Location(world, (double)x, (double)y, (double)z));
                        } else {
                            Block block = world.getBlockAt(x, y, z);
                            BoundingBox blockBB = BoundingBox.of(block);
                            if (blockBB.overlaps(box)) {
                                // Only blocks at least 30% covered by the box are taken.
                                BoundingBox intersection = blockBB.clone().intersection(box);
                                // Overlap volume; a block's volume is 1, so the ratio below is the
                                // covered fraction.
                                double areaCaptured = intersection.getWidthX() * intersection.getHeight() * intersection.getWidthZ();
                                double totalBlockArea = (double) (1 * 1 * 1);
                                PluginLogger.devLog(areaCaptured / totalBlockArea + " " + block.getType() + " " + LocationFormatter.formatCoords(block.getLocation()));
                                if (areaCaptured / totalBlockArea >= 0.3D) {
                                    blocks.add(block.getLocation());
                                }
                            }
                        }
                    }
                }
            }
        }

        return new ArrayList<>(blocks);
    }

    @Nullable
    public static EntityHolder getTargetedFurniture(Player player) {
        // Returns null whenever custom entities are disabled in settings.
        if (!ItemsAdderSettings.customEntitiesEnabled) {
            return null;
        } else {
            // Traces up to 5 blocks from the eyes with a 0.1 margin, ignoring the player and any
            // entity lacking the furniture tag or a registered UUID.
            RayTraceResult rayTraceResult = player.getWorld().rayTraceEntities(player.getEyeLocation(), player.getEyeLocation().getDirection(), 5.0D, 0.1D, (candidate) -> {
                return candidate.getEntityId() != player.getEntityId() && PersistentDataUtils.getString(candidate, complexFurnitureKey) != null && EntityManager.getInstance().isRegisteredUuid(candidate.getUniqueId());
            });
            if (rayTraceResult != null && rayTraceResult.getHitEntity() != null) {
                Entity entity = rayTraceResult.getHitEntity();
                ModeledEntity modeledEntity = EntityManager.getInstance().getRendererByUuid(entity.getUniqueId());
                // A tagged entity with no renderer is not treated as furniture.
                if (modeledEntity == null) {
                    return null;
                } else {
                    String placedItemId = PersistentDataUtils.getString(entity, complexFurnitureKey);
                    CustomItem customItem = ItemRegistry.getInstance().getItem(placedItemId);
                    if (customItem == null) {
                        // An id that no longer resolves to an item also stops that entity's
                        // renderer before returning null.
                        PluginLogger.warn("Unknown custom item: " + placedItemId + ". Probably was removed from config or was disabled.");
                        EntityManager.getInstance().stopRenderer(modeledEntity, true, false);
                        return null;
                    } else if (HitCounter.forPlayer(cooldowns, player).recordAction(() -> {
                        PluginLogger.sendLocalized(player, "interact-too-fast");
                    })) {
                        return null;
                    } else {
                        ComplexFurnitureBehaviour complexFurniture = getComplexFurniture(customItem);
                        return new EntityHolder(modeledEntity, customItem, complexFurniture);
                    }
                }
            } else {
                return null;
            }
        }
    }

    @Nullable
    public static EntityHolder getFurnitureOf(LivingEntity entity) {
        if (!ItemsAdderSettings.customEntitiesEnabled) {
            return null;
        } else {
            ModeledEntity modeledEntity = EntityManager.getInstance().getRendererByUuid(entity.getUniqueId());
            if (modeledEntity == null) {
                return null;
            } else {
                String placedItemId = PersistentDataUtils.getString(entity, complexFurnitureKey);
                if (placedItemId == null) {
                    return null;
                } else {
                    CustomItem customItem = ItemRegistry.getInstance().getItem(placedItemId);
                    if (customItem == null) {
                        PluginLogger.warn("Unknown custom item: " + placedItemId + ". Probably was removed from config or was disabled.");
                        EntityManager.getInstance().stopRenderer(modeledEntity, true, false);
                        return null;
                    } else {
                        ComplexFurnitureBehaviour complexFurniture = getComplexFurniture(customItem);
                        return new EntityHolder(modeledEntity, customItem, complexFurniture);
                    }
                }
            }
        }
    }

    static {
        // Registers the shared cooldown map with HitCounter once, when the class is first loaded.
        HitCounter.registerListener(cooldowns);
    }
}
