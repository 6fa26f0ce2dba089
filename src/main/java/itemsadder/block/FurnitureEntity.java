/*
 * Places custom-item furniture as an armor stand, an item frame (plain or glow) or an item
 * display, keeps each entity's collision box in line with its configured scales and offsets, and
 * draws those boxes with particles. Every place method ends in placeFull, which checks the clicked
 * face against canStack, canPush and canRotate, fires the pre-place event, enforces a per-chunk
 * cap and sets yaw before calling spawnEntity. spawnEntity spawns the configured type and passes
 * it to a callback that fires the placed events, then sets the hitbox, solid barriers and the
 * stored furniture tag. restoreFurniture and transferFurniture re-apply a behaviour to entities
 * that already exist, and isFurniture reads back the tag that storeItemId writes.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NItem;

import com.google.common.util.concurrent.AtomicDouble;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.FurniturePlaceSuccessEvent;
import dev.lone.itemsadder.api.Events.FurniturePlacedEvent;
import dev.lone.itemsadder.api.Events.FurniturePrePlaceEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Particle.DustOptions;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.ItemDisplay.ItemDisplayTransform;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Transformation;
import org.jetbrains.annotations.Nullable;
import org.joml.AxisAngle4f;
import org.joml.Quaternionf;

/**
 * One furniture behaviour of a custom item, looked up through
 * behaviours.getBehaviour(FURNITURE_KEY). Several settings read here are not declared in this
 * class but inherited: entityType, owner, data, scaleX, scaleY, scaleZ, offsetX, offsetY, offsetZ,
 * canStack, canPush and canRotate. The fields below add what is specific to entity furniture.
 */
public class FurnitureEntity extends FurnitureItem {
    /**
     * Used twice: as the behaviour lookup key, and as the string value that storeItemId writes
     * under placeableBehaviourKey and that isFurniture compares against.
     */
    public static final String FURNITURE_KEY = "furniture";

    /**
     * Passed to setGravity on armor stands and item displays when they spawn; the item frame path
     * does not read it.
     */
    final boolean gravity;
    /**
     * Block light level in 0..15, written at the furniture's block on a successful placement and
     * by transferFurniture.
     */
    final int lightLevel;
    /**
     * When true, spawnEntity places barrier blocks, but only for spawns that come with a clicked
     * block; restoreFurniture also refreshes barriers on an entity that already has the configured
     * type.
     */
    final boolean solid;
    /**
     * Adds 180 degrees to a player's yaw in placeFull, and for item frames on a wall chooses SOUTH
     * instead of NORTH as the fixed face the rotation comes from.
     */
    final boolean oppositeDirection;
    /**
     * This class only exposes this value and shiftInteractRotate through getters and does not act
     * on either.
     */
    final boolean dropWhenMined;
    final boolean shiftInteractRotate;

    /**
     * Starts as FIXED. spawnEntity applies it to each new item display unless the setter has set
     * it to null, in which case no transform is applied.
     */
    private ItemDisplayTransform displayTransform;
    @Nullable String namespace;
    @Nullable String itemId;
    /**
     * Per-display template. spawnEntity makes its per-spawn edits on the value returned by
     * EntityUtils.copyTransformation rather than on this field.
     */
    @Nullable private Transformation transformation;
    /**
     * Chooses how far a stack-down item display is moved on Y after its 180-degree flip: -2.45 for
     * ARMOR_STAND, -0.82 for SMALL_ARMOR_STAND, and +1 for null or any other value.
     */
    @Nullable private ArmorStandTransform anchor;

    /**
     * Applied with setDisplayWidth and setDisplayHeight to every item display spawned; both stay 0
     * until setDisplaySize is called.
     */
    private float displayWidth;
    private float displayHeight;

    /**
     * lightLevel is clamped into 0..15, so 20 is stored as 15 and -3 as 0; displayTransform starts
     * as FIXED.
     */
    public FurnitureEntity(CustomItem item, EntityType entityType, boolean gravity, boolean fixedRotation, boolean small,
                           int lightLevel, boolean solid, boolean oppositeDirection, boolean dropWhenMined,
                           boolean shiftInteractRotate) {
        super(item, entityType, fixedRotation, small);
        this.gravity = gravity;
        this.lightLevel = PathUtils.clamp(lightLevel, 0, 15);
        this.solid = solid;
        this.oppositeDirection = oppositeDirection;
        this.dropWhenMined = dropWhenMined;
        this.shiftInteractRotate = shiftInteractRotate;
        displayTransform = ItemDisplayTransform.FIXED;
    }

    public static String getName() {
        return FURNITURE_KEY;
    }

    /**
     * Gives an existing furniture entity a new item, with the setter chosen by runtime type:
     * helmet slot for armor stands, item for frames and item stack for displays. A clone is passed
     * each time, so later changes to itemStack do not reach the entity. The false argument to
     * ItemFrame.setItem suppresses the placement sound. Null or any other entity type throws
     * IllegalArgumentException.
     */
    public static void setEntityItem(Entity entity, ItemStack itemStack) {
        switch (entity) {
            case ArmorStand armorStand -> armorStand.setHelmet(itemStack.clone());
            case ItemFrame itemFrame -> itemFrame.setItem(itemStack.clone(), false);
            case ItemDisplay itemDisplay -> itemDisplay.setItemStack(itemStack.clone());
            case null, default -> throw new IllegalArgumentException("Entity is not ArmorStand, ItemFrame or ItemDisplay.");
        }
    }

    /**
     * Returns the entity to oldItem's furniture settings. It first removes barriers using
     * newItem's behaviour, then takes the tag, hitbox, barriers, light and shown item from
     * oldItem. It returns true when both items have a furniture behaviour. If either lacks one, it
     * returns false and the entity is left untouched.
     */
    public static boolean transferFurniture(CustomItem oldItem, CustomItem newItem, Entity entity) {
        FurnitureEntity oldFurnitureBehaviour = (FurnitureEntity) oldItem.behaviours.getBehaviour(FURNITURE_KEY);
        FurnitureEntity newFurnitureBehaviour = (FurnitureEntity) newItem.behaviours.getBehaviour(FURNITURE_KEY);
        if (oldFurnitureBehaviour != null && newFurnitureBehaviour != null) {
            // This runs before updateHitbox below changes the box to oldItem's scales.
            newFurnitureBehaviour.removeBarriers(entity);
            oldFurnitureBehaviour.storeItemId(entity, oldItem);
            oldFurnitureBehaviour.updateHitbox(entity);
            if (oldFurnitureBehaviour.getSolid()) {
                // The barriers are placed again 5 ticks later, and only when the new behaviour
                // was also solid.
                SchedulerUtils.runSyncLaterIf(() -> oldFurnitureBehaviour.placeBarriers(entity, null), 5L, newFurnitureBehaviour.getSolid());
            }
            BlockUtils.clearLight(entity.getLocation().getBlock());
            BlockUtils.setLight(entity.getLocation().getBlock(), oldFurnitureBehaviour.getLightLevel());
            // The shown item is oldItem's stack at amount 1, with its display name moved into NBT
            // by stripDisplayName.
            setEntityItem(entity, stripDisplayName(oldItem.getItemStack()));
            return true;
        }
        return false;
    }

    /**
     * Brings an existing entity back in line with the furniture behaviour of the item it shows.
     * Each lookup that fails returns silently: not a custom item, unknown to the registry, or no
     * furniture behaviour. When the type differs, a new entity of the configured type is spawned
     * near the old position. The old entity is removed only from the spawn callback, so it stays
     * until the replacement exists; if the spawn yields nothing, it is never removed.
     */
    public static void restoreFurniture(Entity entity) {
        ItemStack itemStack = getItemStack(entity);
        if (!CustomItem.isCustomItem(itemStack)) return;

        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemStack);
        if (customItem == null) return;

        FurnitureEntity furnitureBehaviour = (FurnitureEntity) customItem.behaviours.getBehaviour(FURNITURE_KEY);
        if (furnitureBehaviour == null) return;

        // The entity already has the configured type, so only its hitbox and barriers are
        // refreshed in place and nothing is respawned.
        if (furnitureBehaviour.entityType == entity.getType()) {
            furnitureBehaviour.updateHitbox(entity);
            if (furnitureBehaviour.solid) {
                furnitureBehaviour.placeBarriers(entity, null);
            }
            return;
        }

        // A furniture now set up as a solid item display with a non-zero X offset may have left
        // barrier blocks in the old entity's box. These are cleared before the replacement entity
        // is spawned.
        if (furnitureBehaviour.offsetX != 0F && furnitureBehaviour.solid && furnitureBehaviour.entityType == EntityType.ITEM_DISPLAY) {
            // The old entity's box is read before the entity is removed. Every block it overlaps
            // is checked, and only BARRIER blocks become AIR, so other blocks in the footprint
            // stay.
            BoundingBox boundingBox = entity.getBoundingBox();
            List<Location> locations = getBlocksInBox(entity.getWorld(), 
                boundingBox.getMinX(), boundingBox.getMaxX(), 
                boundingBox.getMinY(), boundingBox.getMaxY(), 
                boundingBox.getMinZ(), boundingBox.getMaxZ());
            for (Location loc : locations) {
                if (loc.getBlock().getType() == Material.BARRIER) {
                    loc.getBlock().setType(Material.AIR);
                }
            }
        }

        // An item frame's location is moved to where the replacement should stand. Wall facings
        // shift it 0.5 along the facing and 0.5 down, DOWN lowers it by 1, and UP resets yaw and
        // pitch to 0. Example: a NORTH-facing frame at z 9.97, y 64.5 becomes z 9.47, y 64.0.
        Location entityLocation = entity.getLocation();
        if (entity instanceof ItemFrame frame) {
            BlockFace frameFacing = frame.getFacing();
            switch (frameFacing) {
                case NORTH:
                    entityLocation.setZ(entityLocation.getZ() - 0.5);
                    entityLocation.setY(entityLocation.getY() - 0.5);
                    break;
                case SOUTH:
                    entityLocation.setZ(entityLocation.getZ() + 0.5);
                    entityLocation.setY(entityLocation.getY() - 0.5);
                    break;
                case EAST:
                    entityLocation.setX(entityLocation.getX() + 0.5);
                    entityLocation.setY(entityLocation.getY() - 0.5);
                    break;
                case WEST:
                    entityLocation.setX(entityLocation.getX() - 0.5);
                    entityLocation.setY(entityLocation.getY() - 0.5);
                    break;
                case UP:
                    entityLocation.setYaw(0F);
                    entityLocation.setPitch(0F);
                    break;
                case DOWN:
                    entityLocation.setY(entityLocation.getY() - 1);
                    break;
            }

            // The frame's item rotation becomes the new yaw in 45-degree steps, from 45 for
            // CLOCKWISE_45 round to -45 for COUNTER_CLOCKWISE_45. A rotation not listed here, such
            // as NONE, keeps the yaw left by the step above.
            switch (frame.getRotation()) {
                case CLOCKWISE_45:
                    entityLocation.setYaw(45F);
                    break;
                case CLOCKWISE:
                    entityLocation.setYaw(90F);
                    break;
                case CLOCKWISE_135:
                    entityLocation.setYaw(135F);
                    break;
                case FLIPPED:
                    entityLocation.setYaw(180F);
                    break;
                case FLIPPED_45:
                    entityLocation.setYaw(-135F);
                    break;
                case COUNTER_CLOCKWISE:
                    entityLocation.setYaw(-90F);
                    break;
                case COUNTER_CLOCKWISE_45:
                    entityLocation.setYaw(-45F);
                    break;
            }

            // The frame's facing is passed on as targetFace, so a replacement item display gets
            // the face offsets in spawnEntity and a replacement frame hangs on the same side. No
            // clicked block is passed, so spawnEntity places no barriers for it.
            furnitureBehaviour.spawnEntity(null, entityLocation, itemStack, null, frameFacing, spawned -> entity.remove());
        } else {
            // spawnAt passes no face and no clicked block, so the new entity gets neither face
            // offsets nor barriers.
            furnitureBehaviour.spawnAt(entityLocation, itemStack, spawned -> entity.remove());
        }
    }

    public boolean getGravity() {
        return gravity;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public boolean getSolid() {
        return solid;
    }

    public boolean getDropWhenMined() {
        return dropWhenMined;
    }

    public boolean getShiftInteractRotate() {
        return shiftInteractRotate;
    }

    @Nullable
    public String getNamespace() {
        return namespace;
    }


    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    @Nullable
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    public void setItemDisplayTransform(ItemDisplayTransform displayTransform) {
        this.displayTransform = displayTransform;
    }

    public void setAnchor(@Nullable ArmorStandTransform anchor) {
        this.anchor = anchor;
    }

    /**
     * Chooses the box builder by the entity's runtime class; armor stands and every other class go
     * to updateEntityBox.
     */
    @Override
    public void updateHitbox(Entity entity) {
        if (entity instanceof ItemFrame) {
            updateFrameBox(entity);
        } else if (entity instanceof ItemDisplay) {
            updateDisplayBox((ItemDisplay) entity);
        } else {
            updateEntityBox(entity);
        }
    }

    @Override
    public void storeItemId(Entity entity, CustomItem customItem) {
        super.storeItemId(entity, customItem);
        entity.getPersistentDataContainer().set(placeableBehaviourKey, PersistentDataType.STRING, FURNITURE_KEY);
        entity.setCustomName("ItemsAdder_furniture");
        entity.setCustomNameVisible(false);
    }

    /**
     * True only when the tag holds exactly FURNITURE_KEY; an untagged entity, or one tagged with
     * another behaviour, gives false.
     */
    public static boolean isFurniture(Entity entity) {
        String foundValue = entity.getPersistentDataContainer().get(placeableBehaviourKey, PersistentDataType.STRING);
        return foundValue != null && foundValue.equals(FURNITURE_KEY);
    }

    /**
     * With no player and no face, placeFull treats the face as UP and skips the throttle, the yaw
     * and item use; barriers are still placed for solid furniture because a block is given.
     */
    @Nullable
    public Entity placeOnBlock(ItemStack item, Block placedOn) {
        return placeFull(item, null, placedOn, null, null, null, null);
    }

    /**
     * With no block the location is cloned and used as is, and barriers are never placed on this
     * path because spawnEntity receives no clicked block.
     */
    @Nullable
    public Entity placeAtLocation(ItemStack item, Location loc) {
        return placeFull(item, loc, null, null, null, null, null);
    }

    /**
     * hand is used only for the swing animation after a successful spawn, and listener throttles
     * repeated placements by the same player.
     */
    @Nullable
    public Entity placeByPlayer(ItemStack item, Block placedOn, @Nullable EquipmentSlot hand, @Nullable Player player,
                                @Nullable PlacementListener listener, @Nullable BlockFace blockFace) {
        return placeFull(item, null, placedOn, hand, player, listener, blockFace);
    }

    /**
     * Returns the spawned entity, or null whenever a step rejects the placement: a recent
     * interaction, a face the settings forbid, a cancelled pre-place event, a full chunk, a frame
     * spawn that fails, or a placed event cancelled synchronously. loc is read only when placedOn
     * is null, so it must be non-null then.
     */
    @SuppressWarnings("UnstableApiUsage")
    @Nullable
    public Entity placeFull(ItemStack item,
                            @Nullable Location loc,
                            @Nullable Block placedOn,
                            @Nullable EquipmentSlot hand,
                            @Nullable Player player,
                            @Nullable PlacementListener listener,
                            @Nullable BlockFace targetFace) {
        // A player the listener still counts as recent is rejected before any other check;
        // recordInteraction at the end of a successful placement is what makes the next call count
        // as recent.
        if (player != null && listener != null && listener.isRecent(player)) return null;

        // Face rules: null means UP with no checks, DOWN (a ceiling) needs canStack and UP needs
        // canPush. A side face needs canRotate; without it the face falls back to UP when the
        // block under placedOn is solid and canPush is set. Example: a side face with canRotate
        // false, canPush true and stone under placedOn is placed as UP, while air under it returns
        // null.
        if (targetFace == null) {
            targetFace = BlockFace.UP;
        } else if (targetFace.equals(BlockFace.DOWN)) {
            if (!canStack) return null;
        } else if (targetFace.equals(BlockFace.UP)) {
            if (!canPush) return null;
        } else {
            if (!canRotate) {
                if (placedOn != null && placedOn.getRelative(BlockFace.DOWN).getType().isSolid()) {
                    if (!canPush) return null;
                    targetFace = BlockFace.UP;
                } else {
                    return null;
                }
            }
        }

        // A block's corner location is moved to the centre of its bottom face, so block (3, 64,
        // -2) gives (3.5, 64, -1.5). The loc path clones, so the yaw and face changes made later
        // do not alter the caller's Location.
        Location placedLoc;
        if (placedOn == null) {
            placedLoc = loc.clone();
        } else {
            placedLoc = placedOn.getLocation();
            placedLoc.setX(placedLoc.getX() + 0.5);
            placedLoc.setY(placedLoc.getY());
            placedLoc.setZ(placedLoc.getZ() + 0.5);
        }

        // The event carries the centred location before any yaw is applied, and a cancel returns
        // null with nothing spawned.
        FurniturePrePlaceEvent furniturePrePlaceEvent = new FurniturePrePlaceEvent(player, this, placedLoc);
        if (!EventRegistrar.callEvent(furniturePrePlaceEvent)) return null;

        // A cap of 0, the default when the key is missing, disables the check. Furniture and
        // vehicles already in the chunk are counted and the new one is added. With a cap of 10, 10
        // existing entities give 11 > 10, so the placement is refused and the player is sent a
        // message; with 9 existing it passes.
        int maxChunkFurnitures = Main.configFile.getInt("entities.max-furniture-vehicles-per-chunk", 0);
        long chunkFurnitures = Arrays.stream(placedLoc.getChunk().getEntities())
            .filter(chunkEntity -> isFurniture(chunkEntity) || ArmorStandVehicle.isVehicle(chunkEntity))
            .count();
        if (maxChunkFurnitures > 0 && chunkFurnitures + 1 > maxChunkFurnitures) {
            if (player != null) {
                PluginLogger.sendPrefixed(player, Main.langFile.getMessage("max-furnitures-vehicles-reached").replace("{value}", maxChunkFurnitures+""));
            }
            return null;
        }

        // Only player placements get a yaw here; block and location placements keep the location's
        // own yaw. With fixed rotation the player's yaw goes through LocationUtils.snapYaw before
        // use.
        if (player != null) {
            if (isFixedRotation()) {
                placedLoc.setYaw(LocationUtils.snapYaw(player.getLocation().getYaw(), false));
            } else {
                placedLoc.setYaw(player.getLocation().getYaw());
            }
            // With oppositeDirection the furniture faces the player instead of facing away.
            if (oppositeDirection) {
                placedLoc.setYaw(placedLoc.getYaw() + 180);
            }
        }

        // The placed event may cancel inside the spawn callback. Light, the place effect and item
        // use happen in that callback only once the event passes, so none of them apply to a
        // removed entity. The flag carries a cancel back here.
        AtomicBoolean isCancelled = new AtomicBoolean(false);
        Player finalPlayer = player;
        // On a cancel the callback removes the entity and its barriers. For frames and displays it
        // runs inside the spawn call, so isCancelled is already set at the check below. For armor
        // stands it runs 2 ticks later, after this method has returned the entity.
        Entity entity = spawnEntity(player, placedLoc, item, placedOn, targetFace, spawned -> {
            FurniturePlacedEvent e = new FurniturePlacedEvent(finalPlayer, spawned, FurnitureEntity.this);
            if (!EventRegistrar.callEvent(e)) {
                spawned.remove();
                removeBarriers(spawned);
                isCancelled.set(true);
            } else {
                EventRegistrar.callEvent(new FurniturePlaceSuccessEvent(finalPlayer, spawned, FurnitureEntity.this));
                BlockUtils.setLight(placedLoc.getBlock(), lightLevel);
                if (finalPlayer != null) {
                    data.playPlace(placedLoc);
                    if (finalPlayer.getGameMode() != GameMode.CREATIVE) {
                        // Takes one from the caller's own stack, so for non-creative players the
                        // stack passed in is changed.
                        item.setAmount(item.getAmount() - 1);
                    }
                }
            }
        });

        if (isCancelled.get()) {
            return null;
        }

        // The hand swing and the interaction record happen only for a non-null entity placed by a
        // player, so a rejected placement does not start the throttle window.
        if (entity != null) {
            if (player != null) {
                PlayerUtils2.swingHandAnimation(player, hand);
                if (listener != null) {
                    listener.recordInteraction(player);
                }
            }
        }

        return entity;
    }

    /**
     * Spawns with no player, clicked block or face; restoreFurniture uses it for non-frame
     * entities.
     */
    @Nullable
    private Entity spawnAt(Location loc, ItemStack item, Consumer onSpawn) {
        return spawnEntity(null, loc, item, null, null, onSpawn);
    }

    @Nullable
    @SuppressWarnings("UnstableApiUsage")
    private Entity spawnEntity(@Nullable Player player, Location spawnLocation, ItemStack item, @Nullable Block clickedBlock, @Nullable BlockFace targetFace, Consumer<Entity> onSpawn) {
        Entity entity = null;
        
        Transformation translation = null;
        if (entityType == EntityType.ARMOR_STAND) {
            // The settings are applied in the spawn consumer before the entity is added to the
            // world, while the helmet and onSpawn are deferred 2 ticks with runSyncLater.
            entity = spawnLocation.getWorld().spawn(spawnLocation, ArmorStand.class, armorStand -> {
                armorStand.setVisible(false);
                armorStand.setAI(true);
                armorStand.setRemoveWhenFarAway(false);
                armorStand.setCanPickupItems(false);
                armorStand.setInvulnerable(false);
                armorStand.setSilent(true);
                armorStand.setSmall(isSmall());
                armorStand.setGravity(getGravity());
                armorStand.setCollidable(true);
                EntityHelper.setArmorStandTick(armorStand, false);

                ItemStack setItem;
                // The placed stack is cloned, keeping its own meta, when its material matches the
                // owner's; otherwise the owner's configured stack is shown. Either way the amount
                // becomes 1.
                if (this.owner.getType() == item.getType()) {
                    setItem = item.clone();
                } else {
                    setItem = this.owner.getItemStack();
                }

                setItem.setAmount(1);
                SchedulerUtils.runSyncLater(() -> {
                    armorStand.setHelmet(setItem);
                    onSpawn.accept(armorStand);
                }, 2L);
            });
        } else if (EntityHelper.isItemFrameType(entityType)) {
            // Frames show the stack from stripDisplayName. GLOW_ITEM_FRAME spawns a GlowItemFrame
            // and any other frame type a plain ItemFrame.
            ItemStack frameItem = stripDisplayName(item);
            try {
                Class<? extends ItemFrame> clazz = (entityType == EntityType.GLOW_ITEM_FRAME) ? GlowItemFrame.class : ItemFrame.class;
                entity = spawnLocation.getWorld().spawn(spawnLocation, clazz, itemFrame -> {
                    itemFrame.setItem(frameItem, false);
                    itemFrame.setVisible(false);
                    itemFrame.setFixed(true);
                    if (targetFace != null) {
                        itemFrame.setFacingDirection(targetFace);
                    }
                    // The side is read from the frame's direction after setFacingDirection. Floor
                    // and ceiling frames therefore rotate with the yaw, snapped when fixed
                    // rotation is set, and wall frames use a fixed face.
                    switch (getPlacementSide(itemFrame)) {
                        case CEILING:
                        case FLOOR:
                            itemFrame.setRotation(isFixedRotation() ? 
                                LocationUtils.yawToRotation(LocationUtils.snapYaw(spawnLocation.getYaw(), false)) : 
                                LocationUtils.yawToRotation(spawnLocation.getYaw()));
                            break;
                        case WALL:
                            // On a wall the frame's item rotation comes from a fixed face and not
                            // from the player's yaw, flipped for furniture that has
                            // oppositeDirection set.
                            itemFrame.setRotation(LocationUtils.yawToRotation(LocationUtils.faceToYaw(oppositeDirection ? BlockFace.SOUTH : BlockFace.NORTH)));
                            break;
                    }
                    onSpawn.accept(itemFrame);
                });
            } catch (IllegalArgumentException ignored) {
                // An IllegalArgumentException from the spawn gives null with no callback, hitbox,
                // barriers or tag.
                return null;
            }
        } else if (entityType == EntityType.ITEM_DISPLAY) {
            if (transformation != null) {
                translation = EntityUtils.copyTransformation(transformation);
            }
            if (targetFace != null) {
                // One 0.001 block nudge, used by every face case below.
                final double OFFSET = 0.001;
                if (canPush && targetFace == BlockFace.UP) {
                    spawnLocation.setY(spawnLocation.getY() + OFFSET);
                }
                // Stack-down placement flips the display 180 degrees about Z, and updateDisplayBox
                // recognises this exact left rotation as its upside-down case. When there is no
                // template, it starts from EntityUtils.identityTransformation, and the Y
                // translation then depends on anchor.
                if (canStack && targetFace == BlockFace.DOWN) {
                    spawnLocation.setY(spawnLocation.getY() - OFFSET);
                    if (translation == null) {
                        translation = EntityUtils.identityTransformation();
                    }
                    translation.getLeftRotation().set(new Quaternionf(new AxisAngle4f((float) Math.toRadians(180), 0, 0, 1)));
                    if (anchor == ArmorStandTransform.ARMOR_STAND) {
                        translation.getTranslation().add(0, -2.45f, 0);
                    } else if (anchor == ArmorStandTransform.SMALL_ARMOR_STAND) {
                        translation.getTranslation().add(0, -0.82f, 0);
                    } else {
                        translation.getTranslation().add(0, 1, 0);
                    }
                }
                // With canRotate, a side face moves the display 0.5 along the face axis less
                // OFFSET, raises it 0.5, and sets that face's yaw and pitch 90; updateDisplayBox
                // reads pitch 90 as its isCrop case. Example for NORTH from (4.5, 64, 10.5): (4.5,
                // 64.5, 10.999) with yaw 180.
                if (canRotate) {
                    switch (targetFace) {
                        case NORTH:
                            spawnLocation.setZ(spawnLocation.getZ() + 0.5 - OFFSET);
                            spawnLocation.setY(spawnLocation.getY() + 0.5);
                            spawnLocation.setYaw(180F);
                            spawnLocation.setPitch(90F);
                            break;
                        case SOUTH:
                            spawnLocation.setZ(spawnLocation.getZ() - 0.5 + OFFSET);
                            spawnLocation.setY(spawnLocation.getY() + 0.5);
                            spawnLocation.setYaw(0F);
                            spawnLocation.setPitch(90F);
                            break;
                        case EAST:
                            spawnLocation.setX(spawnLocation.getX() - 0.5 + OFFSET);
                            spawnLocation.setY(spawnLocation.getY() + 0.5);
                            spawnLocation.setYaw(-90F);
                            spawnLocation.setPitch(90F);
                            break;
                        case WEST:
                            spawnLocation.setX(spawnLocation.getX() + 0.5 - OFFSET);
                            spawnLocation.setY(spawnLocation.getY() + 0.5);
                            spawnLocation.setYaw(90F);
                            spawnLocation.setPitch(90F);
                            break;
                    }
                } else {
                    // Without canRotate a side face only lifts the display by OFFSET. In this
                    // class such faces arrive here only from restoreFurniture, which passes a wall
                    // frame's facing.
                    switch (targetFace) {
                        case NORTH:
                        case SOUTH:
                        case EAST:
                        case WEST:
                            spawnLocation.setY(spawnLocation.getY() + OFFSET);
                            break;
                    }
                }
            }
            // Effectively-final copy so the spawn lambda can read the transformation chosen above.
            Transformation finalTransformation = translation;
            entity = spawnLocation.getWorld().spawn(spawnLocation, ItemDisplay.class, itemDisplay -> {
                itemDisplay.setInvulnerable(false);
                itemDisplay.setSilent(true);
                itemDisplay.setGravity(getGravity());
                itemDisplay.setDisplayWidth(displayWidth);
                itemDisplay.setDisplayHeight(displayHeight);

                ItemStack setItem;
                if (this.owner.getType() == item.getType()) {
                    setItem = item.clone();
                } else {
                    setItem = this.owner.getItemStack();
                }
                setItem.setAmount(1);

                itemDisplay.setItemStack(setItem);
                if (finalTransformation != null) {
                    itemDisplay.setTransformation(finalTransformation);
                }
                if (displayTransform != null) {
                    itemDisplay.setItemDisplayTransform(displayTransform);
                }
                onSpawn.accept(itemDisplay);
            });
        }

        // The hitbox is set first. Barriers follow only for solid furniture that has a clicked
        // block and an entity not already removed by a cancel in onSpawn. When the owner's
        // material is solid the barriers wait 1 tick; otherwise they are placed at once.
        if (entity != null) {
            updateHitbox(entity);
            if (this.solid && clickedBlock != null && !entity.isDead()) {
                if (this.owner.getType().isSolid()) {
                    final Entity placedEntity = entity;
                    SchedulerUtils.runSyncLater(() -> placeBarriers(placedEntity, player), 1L);
                } else {
                    placeBarriers(entity, player);
                }
            }

            // The tag is written for every spawned entity, including restoreFurniture's
            // replacements.
            storeItemId(entity, this.owner);

            // A player carrying DrawFurnitureHitbox metadata sees the new box drawn by drawHitbox.
            if (player != null && player.hasMetadata("DrawFurnitureHitbox")) {
                drawHitbox(entity, player);
            }
        }

        return entity;
    }

    /**
     * Returns a one-item clone and leaves the input stack unchanged. When ItemUtils.getOrigName
     * finds a name, it is saved into the clone's NBT under IAOrigName and the display name is
     * removed from the meta, so the entity shows the item without it.
     */
    public static ItemStack stripDisplayName(ItemStack item) {
        ItemStack clone = item.clone();
        clone.setAmount(1);
        NItem nItem = new NItem(clone);
        String origName = ItemUtils.getOrigName(clone);
        if (origName != null) {
            nItem.setString("IAOrigName", origName);
            nItem.save();

            ItemMeta meta = clone.getItemMeta();
            meta.setDisplayName(null);
            clone.setItemMeta(meta);
        }
        return clone;
    }

    /**
     * Draws with the metadata check on, so removing DrawFurnitureHitbox from the player stops the
     * drawing.
     */
    public static void drawHitbox(Entity entity, Player player) {
        drawHitboxLoop(entity, player, true);
    }

    /**
     * Redraws the entity's box every 2 ticks on an async timer, re-reading the bounding box each
     * run so the outline follows a moving entity. It stops after 50 runs, about 100 ticks. It also
     * stops when the entity is dead or invalid, or the player goes offline or changes world. With
     * checkMetadata set, it stops too when the player loses the metadata.
     */
    public static void drawHitboxLoop(Entity entity, Player player, boolean checkMetadata) {
        AtomicDouble runnableStep = new AtomicDouble(0);
        SchedulerUtils.runAsyncTimer(r -> {
            if (entity.isDead()
                    || !entity.isValid()
                    || (checkMetadata && !player.hasMetadata("DrawFurnitureHitbox"))
                    || !player.isOnline()
                    || !player.getWorld().equals(entity.getWorld())
                    || runnableStep.get() >= 50) {
                r.cancel();
            }

            drawBoxParticles(entity.getWorld(),
                    entity.getBoundingBox().getMinX(), entity.getBoundingBox().getMaxX(),
                    entity.getBoundingBox().getMinY(), entity.getBoundingBox().getMaxY(),
                    entity.getBoundingBox().getMinZ(), entity.getBoundingBox().getMaxZ());
            runnableStep.set(runnableStep.get() + 1);
        }, 0L, 2L);
    }

    /**
     * Same 50-run, 2-tick loop for a given box, drawn in the world the player is in when the call
     * starts; it has no entity checks and ends when the player goes offline or leaves that world.
     */
    public static void drawBoxLoop(BoundingBox boundingBox, Player player, boolean checkMetadata) {
        AtomicDouble runnableStep = new AtomicDouble(0);
        World world = player.getWorld();
        SchedulerUtils.runAsyncTimer(r -> {
            // The loop stops once the player leaves the world the box is drawn in.
            if (!player.isOnline()
                    || (checkMetadata && !player.hasMetadata("DrawFurnitureHitbox"))
                    || !player.getWorld().equals(world)
                    || runnableStep.get() >= 50) {
                r.cancel();
            }

            drawBoxParticles(
                    world,
                    boundingBox.getMinX(), boundingBox.getMaxX(),
                    boundingBox.getMinY(), boundingBox.getMaxY(),
                    boundingBox.getMinZ(), boundingBox.getMaxZ());
            runnableStep.set(runnableStep.get() + 1);
        }, 0L, 2L);
    }

    /**
     * Finds the furniture behaviour for the entity through getFurniture and refreshes its hitbox;
     * an entity without one is left as it is.
     */
    public static void updateFurniture(Entity entity) {
        FurnitureEntity furnitureEntity = (FurnitureEntity) getFurniture(entity, FURNITURE_KEY);
        if (furnitureEntity != null) {
            furnitureEntity.updateHitbox(entity);
        }
    }

    /**
     * Box for armor stands and other entities that are neither frames nor displays. scaleX and
     * scaleY set the footprint and scaleZ the height above loc Y plus offsetY. North and south put
     * scaleX along X, east and west put it along Z, and the horizontal offsets change sign with
     * direction. Example: NORTH at (0.5, 64, 0.5), scales 2, 1, 1, no offsets gives x -0.5..1.5, y
     * 64..65, z 0..1. A face not listed leaves bb null and the bounds unchanged.
     */
    private void updateEntityBox(Entity entity) {
        Location loc = entity.getLocation();
        BlockFace face = LocationUtils.yawToFace(loc.getYaw());
        BoundingBox bb = null;
        float rotation = offsetX;

        switch (face) {
            case NORTH:
            case NORTH_EAST:
            case NORTH_WEST:
                bb = new BoundingBox(
                        loc.getX() - scaleX / 2 + rotation,
                        loc.getY() + offsetY,
                        loc.getZ() - scaleY / 2 + offsetZ,
                        loc.getX() + scaleX / 2 + rotation,
                        loc.getY() + scaleZ + offsetY,
                        loc.getZ() + scaleY / 2 + offsetZ
                );
                break;
            case SOUTH:
            case SOUTH_EAST:
            case SOUTH_WEST:
                bb = new BoundingBox(
                        loc.getX() - scaleX / 2 - rotation,
                        loc.getY() + offsetY,
                        loc.getZ() - scaleY / 2 - offsetZ,
                        loc.getX() + scaleX / 2 - rotation,
                        loc.getY() + scaleZ + offsetY,
                        loc.getZ() + scaleY / 2 - offsetZ
                );
                break;
            case EAST:
                bb = new BoundingBox(
                        loc.getX() - scaleY / 2 - offsetZ,
                        loc.getY() + offsetY,
                        loc.getZ() - scaleX / 2 + rotation,
                        loc.getX() + scaleY / 2 - offsetZ,
                        loc.getY() + scaleZ + offsetY,
                        loc.getZ() + scaleX / 2 + rotation
                );
                break;
            case WEST:
                bb = new BoundingBox(
                        loc.getX() - scaleY / 2 + offsetZ,
                        loc.getY() + offsetY,
                        loc.getZ() - scaleX / 2 - rotation,
                        loc.getX() + scaleY / 2 + offsetZ,
                        loc.getY() + scaleZ + offsetY,
                        loc.getZ() + scaleX / 2 - rotation
                );
                break;
        }

        if (bb != null) {
            EntityHelper.setEntityBounds(entity, bb);
        }
    }

    /**
     * Same axis mapping as updateEntityBox, but with offsetX negated and three branches:
     * upside-down (the flip set for stack-down placement), pitch 90 (canRotate side placement) and
     * standard. A scaleX of exactly 2 shifts the box half a block in a direction set by branch and
     * facing. Example: standard NORTH at x 0.5 with scaleX 2 gives -0.5..1.5, then is shifted to
     * -1..1.
     */
    private void updateDisplayBox(ItemDisplay itemDisplay) {
        Location loc = itemDisplay.getLocation();
        BlockFace face = LocationUtils.yawToFace(loc.getYaw());
        BoundingBox bb = null;
        float rotation = -offsetX;
        // Compares against the same quaternion spawnEntity sets for DOWN, so a display whose
        // rotation was set any other way falls to the other branches.
        boolean isBlockLike = itemDisplay.getTransformation().getLeftRotation()
                .equals(new Quaternionf(new AxisAngle4f((float) Math.toRadians(180), 0, 0, 1)));
        boolean isCrop = loc.getPitch() == 90F;
        if (isBlockLike) {
            switch (face) {
                case NORTH:
                case NORTH_EAST:
                case NORTH_WEST:
                    bb = new BoundingBox(
                            loc.getX() - scaleX / 2 + rotation,
                            loc.getY() + offsetY,
                            loc.getZ() - scaleY / 2 + offsetZ,
                            loc.getX() + scaleX / 2 + rotation,
                            loc.getY() + scaleZ + offsetY,
                            loc.getZ() + scaleY / 2 + offsetZ
                    );
                    // In this branch each scaleX == 2 shift points the opposite way to the
                    // matching shift in the standard branch below.
                    if (scaleX == 2) bb.shift(0.5, 0, 0);
                    break;
                case SOUTH:
                case SOUTH_EAST:
                case SOUTH_WEST:
                    bb = new BoundingBox(
                            loc.getX() - scaleX / 2 - rotation,
                            loc.getY() + offsetY,
                            loc.getZ() - scaleY / 2 - offsetZ,
                            loc.getX() + scaleX / 2 - rotation,
                            loc.getY() + scaleZ + offsetY,
                            loc.getZ() + scaleY / 2 - offsetZ
                    );
                    if (scaleX == 2) bb.shift(-0.5, 0, 0);
                    break;
                case EAST:
                    bb = new BoundingBox(
                            loc.getX() - scaleY / 2 - offsetZ,
                            loc.getY() + offsetY,
                            loc.getZ() - scaleX / 2 + rotation,
                            loc.getX() + scaleY / 2 - offsetZ,
                            loc.getY() + scaleZ + offsetY,
                            loc.getZ() + scaleX / 2 + rotation
                    );
                    if (scaleX == 2) bb.shift(0, 0, 0.5);
                    break;
                case WEST:
                    bb = new BoundingBox(
                            loc.getX() - scaleY / 2 + offsetZ,
                            loc.getY() + offsetY,
                            loc.getZ() - scaleX / 2 - rotation,
                            loc.getX() + scaleY / 2 + offsetZ,
                            loc.getY() + scaleZ + offsetY,
                            loc.getZ() + scaleX / 2 - rotation
                    );
                    if (scaleX == 2) bb.shift(0, 0, -0.5);
                    break;
            }

            // Ceiling boxes that are 2 or more blocks tall are moved down by half their scaleZ, so
            // they hang below the anchor.
            if (scaleZ >= 2) bb.shift(0, -(scaleZ / 2), 0);
        } else if (isCrop) {
            // Side-mounted displays: on top of the usual scale and offset mapping, the box is
            // lowered 0.5 and moved 0.5 along the face axis.
            switch (face) {
                case NORTH:
                case NORTH_EAST:
                case NORTH_WEST:
                    bb = new BoundingBox(
                            loc.getX() - scaleX / 2 + rotation,
                            loc.getY() + offsetY - 0.5,
                            loc.getZ() - scaleY / 2 + offsetZ + 0.5,
                            loc.getX() + scaleX / 2 + rotation,
                            loc.getY() + scaleZ + offsetY - 0.5,
                            loc.getZ() + scaleY / 2 + offsetZ + 0.5
                    );
                    if (scaleX == 2) bb.shift(-0.5, 0, 0);
                    break;
                case SOUTH:
                case SOUTH_EAST:
                case SOUTH_WEST:
                    bb = new BoundingBox(
                            loc.getX() - scaleX / 2 - rotation,
                            loc.getY() + offsetY - 0.5,
                            loc.getZ() - scaleY / 2 - offsetZ - 0.5,
                            loc.getX() + scaleX / 2 - rotation,
                            loc.getY() + scaleZ + offsetY - 0.5,
                            loc.getZ() + scaleY / 2 - offsetZ - 0.5
                    );
                    if (scaleX == 2) bb.shift(0.5, 0, 0);
                    break;
                case EAST:
                    bb = new BoundingBox(
                            loc.getX() - scaleY / 2 - offsetZ - 0.5,
                            loc.getY() + offsetY - 0.5,
                            loc.getZ() - scaleX / 2 + rotation,
                            loc.getX() + scaleY / 2 - offsetZ - 0.5,
                            loc.getY() + scaleZ + offsetY - 0.5,
                            loc.getZ() + scaleX / 2 + rotation
                    );
                    if (scaleX == 2) bb.shift(0, 0, -0.5);
                    break;
                case WEST:
                    bb = new BoundingBox(
                            loc.getX() - scaleY / 2 + offsetZ + 0.5,
                            loc.getY() + offsetY - 0.5,
                            loc.getZ() - scaleX / 2 - rotation,
                            loc.getX() + scaleY / 2 + offsetZ + 0.5,
                            loc.getY() + scaleZ + offsetY - 0.5,
                            loc.getZ() + scaleX / 2 - rotation
                    );
                    if (scaleX == 2) bb.shift(0, 0, 0.5);
                    break;
            }
        } else {
            switch (face) {
                case NORTH:
                case NORTH_EAST:
                case NORTH_WEST:
                    bb = new BoundingBox(
                            loc.getX() - scaleX / 2 + rotation,
                            loc.getY() + offsetY,
                            loc.getZ() - scaleY / 2 + offsetZ,
                            loc.getX() + scaleX / 2 + rotation,
                            loc.getY() + scaleZ + offsetY,
                            loc.getZ() + scaleY / 2 + offsetZ
                    );
                    if (scaleX == 2) bb.shift(-0.5, 0, 0);
                    break;
                case SOUTH:
                case SOUTH_EAST:
                case SOUTH_WEST:
                    bb = new BoundingBox(
                            loc.getX() - scaleX / 2 - rotation,
                            loc.getY() + offsetY,
                            loc.getZ() - scaleY / 2 - offsetZ,
                            loc.getX() + scaleX / 2 - rotation,
                            loc.getY() + scaleZ + offsetY,
                            loc.getZ() + scaleY / 2 - offsetZ
                    );
                    if (scaleX == 2) bb.shift(0.5, 0, 0);
                    break;
                case EAST:
                    bb = new BoundingBox(
                            loc.getX() - scaleY / 2 - offsetZ,
                            loc.getY() + offsetY,
                            loc.getZ() - scaleX / 2 + rotation,
                            loc.getX() + scaleY / 2 - offsetZ,
                            loc.getY() + scaleZ + offsetY,
                            loc.getZ() + scaleX / 2 + rotation
                    );
                    if (scaleX == 2) bb.shift(0, 0, -0.5);
                    break;
                case WEST:
                    bb = new BoundingBox(
                            loc.getX() - scaleY / 2 + offsetZ,
                            loc.getY() + offsetY,
                            loc.getZ() - scaleX / 2 - rotation,
                            loc.getX() + scaleY / 2 + offsetZ,
                            loc.getY() + scaleZ + offsetY,
                            loc.getZ() + scaleX / 2 - rotation
                    );
                    if (scaleX == 2) bb.shift(0, 0, 0.5);
                    break;
            }
        }

        if (bb != null) {
            EntityHelper.setEntityBounds(itemDisplay, bb);
        }
    }


    /**
     * Frame boxes are built from the frame's direction rather than its yaw. Each case shifts by
     * offsetY on Y, and by offsetX and offsetZ with axes and signs chosen per facing and item
     * rotation. Example: an EAST frame at x 10 with scaleZ 1 spans x 10..11, then moves by
     * -offsetZ on X and offsetX on Z.
     */
    private void updateFrameBox(Entity entity) {
        ItemFrame itemFrame = (ItemFrame) entity;
        Location loc = entity.getLocation();
        // A frame's box extends from the surface it hangs on along its facing by scaleZ. On floor
        // and ceiling frames, the item rotation picks which of scaleX and scaleY runs along X.
        BlockFace facedDirection = LocationUtils.directionToFace(loc.getDirection());
        BlockFace itemRotation = LocationUtils.rotationToFace(itemFrame.getRotation());

        BoundingBox bb = null;
        switch (facedDirection) {
            case NORTH:
                bb = EntityHelper.setEntityBox(entity,
                        loc.getX() - scaleX / 2, loc.getX() + scaleX / 2,
                        loc.getY() - scaleY / 2, loc.getY() + scaleY / 2,
                        loc.getZ(), loc.getZ() - scaleZ
                );
                bb = bb.shift(offsetX, offsetY, offsetZ);
                break;
            case SOUTH:
                bb = EntityHelper.setEntityBox(entity,
                        loc.getX() - scaleX / 2, loc.getX() + scaleX / 2,
                        loc.getY() - scaleY / 2, loc.getY() + scaleY / 2,
                        loc.getZ(), loc.getZ() + scaleZ
                );
                bb = bb.shift(-offsetX, offsetY, offsetZ);
                break;
            case EAST:
                bb = EntityHelper.setEntityBox(entity,
                        loc.getX(), loc.getX() + scaleZ,
                        loc.getY() - scaleY / 2, loc.getY() + scaleY / 2,
                        loc.getZ() - scaleX / 2, loc.getZ() + scaleX / 2
                );
                bb = bb.shift(-offsetZ, offsetY, offsetX);
                break;
            case WEST:
                bb = EntityHelper.setEntityBox(entity,
                        loc.getX(), loc.getX() - scaleZ,
                        loc.getY() - scaleY / 2, loc.getY() + scaleY / 2,
                        loc.getZ() - scaleX / 2, loc.getZ() + scaleX / 2
                );
                bb = bb.shift(offsetZ, offsetY, -offsetX);
                break;
            case UP:
                switch (itemRotation) {
                    case NORTH:
                    case NORTH_WEST:
                    case NORTH_EAST:
                        bb = EntityHelper.setEntityBox(entity,
                                loc.getX() + scaleX / 2,
                                loc.getX() - scaleX / 2,
                                loc.getY(), loc.getY() + scaleZ,
                                loc.getZ() - scaleY / 2, loc.getZ() + scaleY / 2

                        );
                        bb = bb.shift(offsetX, offsetY, -offsetZ);
                        break;
                    case SOUTH:
                    case SOUTH_WEST:
                    case SOUTH_EAST:
                        bb = EntityHelper.setEntityBox(entity,
                                loc.getX() + scaleX / 2,
                                loc.getX() - scaleX / 2,
                                loc.getY(), loc.getY() + scaleZ,
                                loc.getZ() - scaleY / 2, loc.getZ() + scaleY / 2
                        );
                        bb = bb.shift(-offsetX, offsetY, offsetZ);
                        break;
                    case EAST:
                        bb = EntityHelper.setEntityBox(entity,
                                loc.getX() + scaleY / 2,
                                loc.getX() - scaleY / 2,
                                loc.getY(), loc.getY() + scaleZ,
                                loc.getZ() - scaleX / 2, loc.getZ() + scaleX / 2
                        );
                        bb = bb.shift(offsetZ, offsetY, offsetX);
                        break;
                    case WEST:
                        bb = EntityHelper.setEntityBox(entity,
                                loc.getX() + scaleY / 2,
                                loc.getX() - scaleY / 2,
                                loc.getY(), loc.getY() + scaleZ,
                                loc.getZ() - scaleX / 2, loc.getZ() + scaleX / 2
                        );
                        bb = bb.shift(-offsetZ, offsetY, -offsetX);
                        break;
                }
                break;
            case DOWN:
                switch (itemRotation) {
                    case NORTH:
                    case NORTH_WEST:
                    case NORTH_EAST:
                        bb = EntityHelper.setEntityBox(entity,
                                loc.getX() - scaleX / 2, loc.getX() + scaleX / 2,
                                loc.getY(), loc.getY() - scaleZ,
                                loc.getZ() - scaleY / 2, loc.getZ() + scaleY / 2
                        );
                        bb = bb.shift(offsetX, offsetY, offsetZ);
                        break;
                    case SOUTH:
                    case SOUTH_WEST:
                    case SOUTH_EAST:
                        bb = EntityHelper.setEntityBox(entity,
                                loc.getX() - scaleX / 2, loc.getX() + scaleX / 2,
                                loc.getY(), loc.getY() - scaleZ,
                                loc.getZ() - scaleY / 2, loc.getZ() + scaleY / 2
                        );
                        bb = bb.shift(-offsetX, offsetY, -offsetZ);
                        break;
                    case EAST:
                        bb = EntityHelper.setEntityBox(entity,
                                loc.getX() - scaleY / 2, loc.getX() + scaleY / 2,
                                loc.getY(), loc.getY() - scaleZ,
                                loc.getZ() - scaleX / 2, loc.getZ() + scaleX / 2
                        );
                        bb = bb.shift(offsetZ, offsetY, -offsetX);
                        break;
                    case WEST:
                        bb = EntityHelper.setEntityBox(entity,
                                loc.getX() - scaleY / 2, loc.getX() + scaleY / 2,
                                loc.getY(), loc.getY() - scaleZ,
                                loc.getZ() - scaleX / 2, loc.getZ() + scaleX / 2
                        );
                        bb = bb.shift(-offsetZ, offsetY, offsetX);
                        break;
                }
                break;
        }

        if (bb != null) {
            EntityHelper.setEntityBounds(entity, bb);
        }
    }

    /**
     * Non-frame entities always count as FLOOR; a frame facing UP is FLOOR, DOWN is CEILING and
     * every other facing is WALL.
     */
    public static PlacementSide getPlacementSide(Entity e) {
        if (!EntityHelper.isItemFrameType(e.getType())) {
            return PlacementSide.FLOOR;
        }
        BlockFace direction = LocationUtils.directionToFace(e.getLocation().getDirection());
        return switch (direction) {
            case UP -> PlacementSide.FLOOR;
            case DOWN -> PlacementSide.CEILING;
            default -> PlacementSide.WALL;
        };
    }

    /**
     * Outlines all six faces of the box with orange dust of size 0.5, placed every 0.2 blocks
     * along each axis. That is about 25 particles per square block per face, so large boxes send
     * many particles on each run of the draw loops.
     */
    public static void drawBoxParticles(World world, double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
        double step = 0.2;
        for (double x = xMin; x <= xMax; x += step) {
            for (double y = yMin; y <= yMax; y += step) {
                world.spawnParticle(Particle.DUST, x, y, zMin, 0, 0.0, 0.0, 0.0, 1.0, new DustOptions(Color.ORANGE, 0.5F));
                world.spawnParticle(Particle.DUST, x, y, zMax, 0, 0.0, 0.0, 0.0, 1.0, new DustOptions(Color.ORANGE, 0.5F));
            }
            for (double z = zMin; z <= zMax; z += step) {
                world.spawnParticle(Particle.DUST, x, yMin, z, 0, 0.0, 0.0, 0.0, 1.0, new DustOptions(Color.ORANGE, 0.5F));
                world.spawnParticle(Particle.DUST, x, yMax, z, 0, 0.0, 0.0, 0.0, 1.0, new DustOptions(Color.ORANGE, 0.5F));
            }
        }
        for (double y = yMin; y <= yMax; y += step) {
            for (double z = zMin; z <= zMax; z += step) {
                world.spawnParticle(Particle.DUST, xMin, y, z, 0, 0.0, 0.0, 0.0, 1.0, new DustOptions(Color.ORANGE, 0.5F));
                world.spawnParticle(Particle.DUST, xMax, y, z, 0, 0.0, 0.0, 0.0, 1.0, new DustOptions(Color.ORANGE, 0.5F));
            }
        }
    }

    /**
     * Samples the box in whole-block steps starting at the block edge at or below each minimum, so
     * every block the box overlaps is visited. The set only drops locations with
     * identical coordinates, not separate points that fall in the same block.
     */
    public static List getBlocksInBox(World world, double xMin, double xMax, double yMin, double yMax, double zMin, double zMax) {
        Set<Location> blockLocations = new HashSet<>();
        // For a box from x 0.2 to 2.1 this visits x 0, 1 and 2; the sample points land in blocks
        // 0, 1 and 2.
        for (double x = Math.floor(xMin); x <= xMax; x += 1.0) {
            for (double y = Math.floor(yMin); y <= yMax; y += 1.0) {
                for (double z = Math.floor(zMin); z <= zMax; z += 1.0) {
                    blockLocations.add(new Location(world, x, y, z));
                }
            }
        }
        // The list is built from a HashSet, so its order is unspecified.
        return new ArrayList<>(blockLocations);
    }

    /**
     * Affects only item displays spawned after the call.
     */
    public void setDisplaySize(float width, float height) {
        displayWidth = width;
        displayHeight = height;
    }
}
