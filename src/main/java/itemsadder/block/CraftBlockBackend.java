/*
 * Implements BlockBackend against the server's internal level, chunk and NBT classes. It reaches
 * them by casting Bukkit chunks, worlds and blocks to their CraftBukkit types. A model block
 * becomes a spawner block entity carrying NBT, which is built once and cached on the placed model.
 * Sound lookups map a material's default block state to Bukkit sounds. The update methods turn the
 * Bukkit block into a position and act on the chunk or level directly. matchesBlockEntityData
 * serialises the block entity and hands it to matchesNbtValue, which follows a key path through
 * nested compounds and compares the value at its end.
 */
package itemsadder.block;

import java.util.Iterator;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_20_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_20_R4.CraftSound;
import org.bukkit.craftbukkit.v1_20_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R4.block.CraftBlock;
import org.bukkit.craftbukkit.v1_20_R4.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class CraftBlockBackend implements BlockBackend {
    /**
     * Default spawner state, reused for every model-block placement.
     */
    BlockState spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).defaultBlockState();
    /**
     * The six neighbours visited by updateNeighborShapes, in this order.
     */
    static final Direction[] neighborDirections = new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};
    /**
     * The six neighbours that setLightLevel fills or clears; assigned in the static block below.
     */
    static final Direction[] lightDirections;

    public CraftBlockBackend() {
    }

    @Override
    public void placeModelBlock(Block block, PlacedCustomBlock placedCustomBlock) {
        // Without a placed model there is no NBT source, so only an error is logged and the block
        // stays unchanged.
        if (placedCustomBlock.placedModel == null) {
            PluginLogger.error("Failed to place TILE block. Can't load placeable model obj.");
        } else {
            Location loc = block.getLocation();
            BlockPos pos = new BlockPos(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
            LevelChunk chunk = getNmsChunk(block.getChunk());
            // The spawner state is written straight into the chunk. The block entity is then
            // fetched with IMMEDIATE, so it is created if the chunk holds none at this position.
            chunk.setBlockState(pos, this.spawnerState, false, false);
            SpawnerBlockEntity spawner = (SpawnerBlockEntity) chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
            if (spawner == null) {
                PluginLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.formatCoords(loc));
            } else {
                CompoundTag spawnerNBT;
                // NBT already stored on the placed model is reused as it is. Otherwise it is built
                // below and stored back on the model, so later placements of the same model skip
                // the building.
                if (placedCustomBlock.placedModel.getNbt() != null) {
                    spawnerNBT = (CompoundTag) placedCustomBlock.placedModel.getNbt();
                } else {
                    // Inert spawner showing an invisible marker armor stand that wears the model item
                    spawnerNBT = new CompoundTag();
                    spawnerNBT.putInt("RequiredPlayerRange", 0);
                    spawnerNBT.putInt("MaxNearbyEntities", 0);
                    spawnerNBT.putInt("MinSpawnDelay", 1337);
                    spawnerNBT.putInt("SpawnCount", 0);
                    ListTag armorItems = new ListTag();
                    CompoundTag emptyItem = new CompoundTag();
                    CompoundTag itemTag = new CompoundTag();
                    // For example, a type that prints as PAPER gives the item id minecraft:paper;
                    // the custom model data goes into the item's tag compound.
                    itemTag.putString("id", "minecraft:" + placedCustomBlock.getType().toString().toLowerCase());
                    itemTag.putByte("Count", (byte) 1);
                    CompoundTag Tag = new CompoundTag();
                    Tag.putInt("CustomModelData", placedCustomBlock.getCustomModelData());
                    itemTag.put("tag", Tag);
                    // Armor lists run feet, legs, chest, head, so three empty entries put the
                    // model item on the head; the same empty compound is added all three times.
                    armorItems.add(emptyItem);
                    armorItems.add(emptyItem);
                    armorItems.add(emptyItem);
                    armorItems.add(itemTag);
                    CompoundTag entity = new CompoundTag();
                    CompoundTag armorStand = new CompoundTag();
                    armorStand.putString("id", "minecraft:armor_stand");
                    armorStand.putBoolean("Invisible", true);
                    armorStand.putBoolean("NoBasePlate", true);
                    armorStand.putBoolean("Marker", true);
                    armorStand.put("ArmorItems", armorItems);
                    entity.put("entity", armorStand);
                    spawnerNBT.remove("SpawnPotentials");
                    spawnerNBT.put("SpawnData", entity);
                    placedCustomBlock.placedModel.setNbt(spawnerNBT);
                }

                // The NBT is loaded into the spawner logic, then the entity is set on the chunk
                // again at its own position.
                spawner.getSpawner().load(spawner.getLevel(), spawner.ay_(), spawnerNBT);
                chunk.setBlockEntity(spawner);
            }
        }
    }

    public static LevelChunk getNmsChunk(Chunk chunk) {
        // Throws ClassCastException for a chunk that is not a CraftChunk; the handle is requested
        // at FULL status.
        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    @Override
    public Sound getBreakSound(Material material) {
        // Only AIR returns null. Any other material is resolved to its block's default state,
        // whose sound type supplies the sound, converted to a Bukkit Sound; the place, hit, step
        // and fall getters below follow the same steps.
        if (material == Material.AIR) {
            return null;
        } else {
            BlockState state = CraftMagicNumbers.getBlock(material).defaultBlockState();
            return CraftSound.minecraftToBukkit(state.getSoundType().getBreakSound());
        }
    }

    @Override
    public Sound getPlaceSound(Material material) {
        if (material == Material.AIR) {
            return null;
        } else {
            BlockState state = CraftMagicNumbers.getBlock(material).defaultBlockState();
            return CraftSound.minecraftToBukkit(state.getSoundType().getPlaceSound());
        }
    }

    @Override
    public Sound getHitSound(Material material) {
        if (material == Material.AIR) {
            return null;
        } else {
            BlockState state = CraftMagicNumbers.getBlock(material).defaultBlockState();
            return CraftSound.minecraftToBukkit(state.getSoundType().getHitSound());
        }
    }

    @Override
    public Sound getStepSound(Material material) {
        if (material == Material.AIR) {
            return null;
        } else {
            BlockState state = CraftMagicNumbers.getBlock(material).defaultBlockState();
            return CraftSound.minecraftToBukkit(state.getSoundType().getStepSound());
        }
    }

    @Override
    public Sound getFallSound(Material material) {
        if (material == Material.AIR) {
            return null;
        } else {
            BlockState state = CraftMagicNumbers.getBlock(material).defaultBlockState();
            return CraftSound.minecraftToBukkit(state.getSoundType().getFallSound());
        }
    }

    @Override
    public void updateNeighborShapes(Block block) {
        LevelChunk chunk = getNmsChunk(block.getChunk());
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        BlockState state = chunk.getBlockState(pos);
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        LevelAccessor levelAccessor = chunk.getLevel();
        Direction[] directions = neighborDirections;
        int directionCount = directions.length;

        for (int i = 0; i < directionCount; ++i) {
            Direction direction = directions[i];
            mpos.setWithOffset(pos, direction);
            BlockState neighborState = levelAccessor.getBlockState(mpos);
            Material m = CraftMagicNumbers.getMaterial(neighborState.getBlock());
            // Chorus plants and the three mushroom block types are skipped, so their stored states
            // are never recomputed here.
            if (m != Material.CHORUS_PLANT && m != Material.MUSHROOM_STEM && m != Material.BROWN_MUSHROOM_BLOCK && m != Material.RED_MUSHROOM_BLOCK) {
                // The neighbour recomputes its shape against this block's current state, seen from
                // the face pointing back at it. For example, the WEST neighbour is asked about
                // EAST. updateOrDestroy then applies the result, replacing or breaking the
                // neighbour when its state changes, with flags 0 and update limit 512.
                net.minecraft.world.level.block.Block.updateOrDestroy(neighborState, neighborState.updateShape(direction.getOpposite(), state, levelAccessor, mpos, pos), levelAccessor, mpos, 0, 512);
            }
        }

    }

    @Override
    public void scheduleBlockTick(Block block) {
        LevelChunk chunk = getNmsChunk(block.getChunk());
        LevelAccessor levelAccessor = ((CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        BlockState state = chunk.getBlockState(pos);
        // Schedules a tick two game ticks ahead for whatever block the chunk currently holds at
        // this position.
        levelAccessor.scheduleTick(pos, state.getBlock(), 2);
    }

    @Override
    public void setObserverPowered(Block block, boolean powered) {
        LevelChunk chunk = getNmsChunk(block.getChunk());
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        BlockState state = chunk.getBlockState(pos);
        state.setValue(ObserverBlock.POWERED, powered);
    }

    @Override
    public boolean scheduleFluidTicks(Block block) {
        // Returns true when at least one neighbour in a flow direction holds fluid. Each such
        // neighbour gets a tick after its fluid's own delay; the block's own position is not
        // checked.
        ServerLevel level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        boolean scheduled = false;
        Iterator directionIterator = LiquidBlock.POSSIBLE_FLOW_DIRECTIONS.iterator();

        while (directionIterator.hasNext()) {
            Direction direction = (Direction) directionIterator.next();
            BlockPos shiftedPos = pos.relative(direction);
            FluidState fluidState = level.getFluidState(shiftedPos);
            if (!fluidState.isEmpty()) {
                Fluid fluid = fluidState.getType();
                level.scheduleTick(shiftedPos, fluid, fluid.getTickDelay(level));
                scheduled = true;
            }
        }

        return scheduled;
    }

    @Override
    public void setLightLevel(Block block, int lightLevel) {
        ServerLevel level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // Zero or a negative level clears the light: each of the six neighbours that is air or a
        // light block is removed, while solid neighbours and this block itself stay as they are.
        if (lightLevel <= 0) {
            Direction[] directions = lightDirections;
            int directionCount = directions.length;

            for (int i = 0; i < directionCount; ++i) {
                Direction direction = directions[i];
                BlockPos shiftedPos = pos.relative(direction);
                BlockState state = level.getBlockState(shiftedPos);
                if (state.isAir() || state.getBlock() == Blocks.LIGHT) {
                    level.removeBlock(shiftedPos, false);
                }
            }
        } else {
            // Levels above 15 are clamped, so 20 places light level 15. The light block goes only
            // into neighbours that are air or already light, replacing the level of the latter,
            // with flags 2 and update limit 0.
            BlockState lightState = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, Math.min(lightLevel, 15));
            Direction[] directions = lightDirections;
            int directionCount = directions.length;

            for (int i = 0; i < directionCount; ++i) {
                Direction direction = directions[i];
                BlockPos shiftedPos = pos.relative(direction);
                BlockState state = level.getBlockState(shiftedPos);
                if (state.isAir() || state.getBlock() == Blocks.LIGHT) {
                    level.setBlock(shiftedPos, lightState, 2, 0);
                }
            }
        }

    }

    @Override
    public boolean matchesBlockEntityData(Block block, NbtValueMatch condition) {
        Location loc = block.getLocation();
        ServerLevel level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        LevelChunk chunk = getNmsChunk(block.getChunk());
        // The cast assumes a spawner: another block entity type throws ClassCastException, while
        // no entity at all gives false.
        SpawnerBlockEntity blockEntity = (SpawnerBlockEntity) chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (blockEntity == null) {
            return false;
        } else {
            // The full-metadata save also carries the entity id and position alongside its data,
            // so paths can address those keys too.
            CompoundTag nbtTag = blockEntity.saveWithFullMetadata(level.registryAccess());
            return matchesNbtValue(nbtTag, condition);
        }
    }

    @Override
    public String getRegisteredBlockName(@NotNull Block block) {
        // AIR is answered without touching the level; any other block's name comes from the block
        // registry, such as minecraft:stone.
        if (block.getType() == Material.AIR) {
            return "minecraft:air";
        } else {
            Location loc = block.getLocation();
            BlockPos pos = new BlockPos(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
            net.minecraft.world.level.block.Block nmsBlock = ((CraftBlock) block).getHandle().getBlockState(pos).getBlock();
            return BuiltInRegistries.BLOCK.wrapAsHolder(nmsBlock).getRegisteredName();
        }
    }

    static {
        lightDirections = new Direction[]{Direction.DOWN, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.UP, Direction.WEST};
    }

    public static boolean matchesNbtValue(CompoundTag nbt, NbtValueMatch condition) {
        NbtValueType valueType = condition.getValueType();
        TagType expectedType;
        // Maps the condition's type to the expected tag type; any type outside the six listed
        // throws.
        switch (valueType) {
            case String:
                expectedType = StringTag.TYPE;
                break;
            case Int:
                expectedType = IntTag.TYPE;
                break;
            case Double:
                expectedType = DoubleTag.TYPE;
                break;
            case Float:
                expectedType = FloatTag.TYPE;
                break;
            case Byte:
                expectedType = ByteTag.TYPE;
                break;
            case Short:
                expectedType = ShortTag.TYPE;
                break;
            default:
                throw new RuntimeException("Unknown NBT type: " + valueType);
        }

        // The path must hold at least one key, since path[0] is read unconditionally.
        String[] path = condition.getPath();
        Object expectedValue = condition.getValue();
        Tag tag = nbt.get(path[0]);
        if (tag == null) {
            return false;
        } else {
            TagType tagType = tag.getType();
            // A non-compound first tag can only match a one-key path, and then its actual type,
            // not expectedType, picks the comparison below.
            if (tagType != CompoundTag.TYPE && path.length > 1) {
                return false;
            }
            if (tagType == CompoundTag.TYPE) {
                // Walk down the nested compounds; the last path element is read from the innermost one
                nbt = nbt.getCompound(path[0]);
                // Example: the path SpawnData, entity, id with a String condition enters
                // SpawnData, loops once to enter entity, then reads id as a string tag and
                // compares it with the expected value.
                for (int i = 1; i < path.length - 1; i++) {
                    // A missing intermediate key ends the match with false.
                    if (!nbt.contains(path[i])) {
                        return false;
                    }
                    nbt = nbt.getCompound(path[i]);
                }

                Tag targetTag = nbt.get(path[path.length - 1]);
                if (targetTag == null) {
                    return false;
                } else {
                    tagType = targetTag.getType();
                    // The value at the end of a nested path must have exactly the expected tag
                    // type.
                    if (tagType != expectedType) {
                        return false;
                    }
                }
            }

            // Values are compared with Objects.equals after boxing, so the expected value must be
            // the matching wrapper: an int tag holding 5 equals Integer 5 but not Long 5.
            if (tagType == StringTag.TYPE) {
                return nbt.getString(path[path.length - 1]).equals(expectedValue);
            } else if (tagType == IntTag.TYPE) {
                return Objects.equals(nbt.getInt(path[path.length - 1]), expectedValue);
            } else if (tagType == DoubleTag.TYPE) {
                return Objects.equals(nbt.getDouble(path[path.length - 1]), expectedValue);
            } else if (tagType == FloatTag.TYPE) {
                return Objects.equals(nbt.getFloat(path[path.length - 1]), expectedValue);
            } else if (tagType == ByteTag.TYPE) {
                return Objects.equals(nbt.getByte(path[path.length - 1]), expectedValue);
            } else {
                // Any tag type outside the six handled ones, such as a list, never matches.
                return tagType == ShortTag.TYPE ? Objects.equals(nbt.getShort(path[path.length - 1]), expectedValue) : false;
            }
        }
    }
}
