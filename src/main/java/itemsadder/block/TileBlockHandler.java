/*
 * Places custom model blocks as spawners whose spawn data holds an invisible marker armor stand,
 * and wraps server-internal block operations behind BlockBackend for Bukkit blocks. Most methods
 * turn the Bukkit block into a BlockPos, then read or write through the chunk or ServerLevel
 * handle. Sounds come from a material's default state. The NBT path matcher is public and static,
 * so other code can reuse it on any CompoundTag.
 */
package itemsadder.block;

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
import org.bukkit.craftbukkit.CraftChunk;
import org.bukkit.craftbukkit.CraftSound;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.craftbukkit.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class TileBlockHandler implements BlockBackend {

    /**
     * Built once per handler instance and reused for every placement, so all placed tiles share
     * the spawner's default state.
     */
    BlockState spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).defaultBlockState();

    /*
     * WEST, EAST, NORTH, SOUTH, DOWN, UP
     */
    static final Direction[] neighborDirections = {
            Direction.WEST,
            Direction.EAST,
            Direction.NORTH,
            Direction.SOUTH,
            Direction.DOWN,
            Direction.UP
    };
    /**
     * Same six faces as neighborDirections but in a different order; setLightLevel visits
     * neighbours in this order.
     */
    static final Direction[] lightDirections = {
            Direction.DOWN,
            Direction.EAST,
            Direction.NORTH,
            Direction.SOUTH,
            Direction.UP,
            Direction.WEST
    };

    @Override
    public void placeModelBlock(Block block, PlacedCustomBlock placedBlock) {
        // Without a model there is no NBT to load and no item to show, so placement stops before
        // the chunk is touched.
        if (placedBlock.placedModel == null) {
            PluginLogger.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }

        Location loc = block.getLocation();
        BlockPos blockPos = new BlockPos(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        LevelChunk craftChunk = getLevelChunk(block.getChunk());
        // The chunk is written directly with the two flags off, rather than through the world.
        craftChunk.setBlockState(blockPos, this.spawnerState, false, false);

        // IMMEDIATE makes the chunk create the block entity now if it is missing, so the spawner
        // written above can be read back at once.
        SpawnerBlockEntity spawnerBlockEntity = (SpawnerBlockEntity) craftChunk.getBlockEntity(blockPos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (spawnerBlockEntity == null) {
            PluginLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.formatCoords(loc));
            return;
        }

        CompoundTag tileData;
        // A model that already carries NBT uses it as is; the branch below builds and saves it
        // only on first use.
        if (placedBlock.placedModel.getNbt() != null) {
            tileData = (CompoundTag) placedBlock.placedModel.getNbt();
        } else {
            tileData = new CompoundTag();
            // Player range, nearby-entity cap and spawn count are all set to zero here.
            tileData.putInt("RequiredPlayerRange", 0);
            tileData.putInt("MaxNearbyEntities", 0);
            tileData.putInt("MinSpawnDelay", 1337);
            tileData.putInt("SpawnCount", 0);

            ListTag spawnerItems = new ListTag();
            CompoundTag items = new CompoundTag();
            CompoundTag tagCompoundEntry = new CompoundTag();
            // The item id is the lowercased type with a minecraft prefix, e.g. type PAPER gives
            // "minecraft:paper".
            items.putString("id", "minecraft:" + placedBlock.getType().toString().toLowerCase());
            items.putByte("count", (byte) 1);

            CompoundTag itemTags = new CompoundTag();
            items.put("components", itemTags);
            // The custom model data on this item selects which model is shown.
            itemTags.putInt("minecraft:custom_model_data", placedBlock.getCustomModelData());

            // Fill the first 3 array elements with empty compound tag entries
            spawnerItems.add(tagCompoundEntry);
            // The same empty tag object is added three times, so that the item lands at index 3.
            spawnerItems.add(tagCompoundEntry);
            spawnerItems.add(tagCompoundEntry);

            // Helmet on the end of the array
            spawnerItems.add(items);

            CompoundTag spawnData = new CompoundTag();
            CompoundTag entity = new CompoundTag();
            entity.putString("id", "minecraft:armor_stand");
            entity.putBoolean("Invisible", true);
            entity.putBoolean("NoBasePlate", true);
            entity.putBoolean("Marker", true);

            entity.put("ArmorItems", spawnerItems);

            spawnData.put("entity", entity);
            // Any SpawnPotentials entry is removed, so only the SpawnData built here is set.
            tileData.remove("SpawnPotentials");
            tileData.put("SpawnData", spawnData);

            // The generated tag is stored on the model, so later placements of the same model take
            // the branch above and skip this build.
            placedBlock.placedModel.setNbt(tileData);
        }

        // Loading must follow the chunk write, because it reads the level and position from the
        // block entity made there.
        spawnerBlockEntity.getSpawner().load(spawnerBlockEntity.getLevel(), spawnerBlockEntity.getBlockPos(), tileData);
        craftChunk.setBlockEntity(spawnerBlockEntity);
    }

    /**
     * Requires a CraftBukkit chunk; the FULL status asks for the fully generated chunk.
     */
    public static LevelChunk getLevelChunk(org.bukkit.Chunk chunk) {
        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    @Override
    public Sound getBreakSound(Material m) {
        // AIR returns null before any lookup; other materials use the sound type of their default
        // state, not the placed block's current state.
        if (m == Material.AIR) return null;
        net.minecraft.world.level.block.Block nmsBlock = CraftMagicNumbers.getBlock(m);
        BlockState blockData = nmsBlock.defaultBlockState();
        return CraftSound.minecraftToBukkit(blockData.getSoundType().getBreakSound());
    }

    @Override
    public Sound getPlaceSound(Material m) {
        // Same lookup as getBreakSound, returning the place sound.
        if (m == Material.AIR) return null;
        net.minecraft.world.level.block.Block nmsBlock = CraftMagicNumbers.getBlock(m);
        BlockState blockData = nmsBlock.defaultBlockState();
        return CraftSound.minecraftToBukkit(blockData.getSoundType().getPlaceSound());
    }

    @Override
    public Sound getHitSound(Material m) {
        // Same lookup as getBreakSound, returning the hit sound.
        if (m == Material.AIR) return null;
        net.minecraft.world.level.block.Block nmsBlock = CraftMagicNumbers.getBlock(m);
        BlockState blockData = nmsBlock.defaultBlockState();
        return CraftSound.minecraftToBukkit(blockData.getSoundType().getHitSound());
    }

    @Override
    public Sound getStepSound(Material m) {
        // Same lookup as getBreakSound, returning the step sound.
        if (m == Material.AIR) return null;
        net.minecraft.world.level.block.Block nmsBlock = CraftMagicNumbers.getBlock(m);
        BlockState blockData = nmsBlock.defaultBlockState();
        return CraftSound.minecraftToBukkit(blockData.getSoundType().getStepSound());
    }

    @Override
    public Sound getFallSound(Material m) {
        // Same lookup as getBreakSound, returning the fall sound.
        if (m == Material.AIR) return null;
        net.minecraft.world.level.block.Block nmsBlock = CraftMagicNumbers.getBlock(m);
        BlockState blockData = nmsBlock.defaultBlockState();
        return CraftSound.minecraftToBukkit(blockData.getSoundType().getFallSound());
    }

    @Override
    public void updateNeighborShapes(Block block) {
        LevelChunk craftChunk = getLevelChunk(block.getChunk());
        BlockPos blockPos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // The state at this position is what each neighbour is told it now touches.
        BlockState blockData = craftChunk.getBlockState(blockPos);

        BlockPos.MutableBlockPos blockPosition = new BlockPos.MutableBlockPos();
        LevelAccessor world = craftChunk.getLevel();


        for (Direction enumDirection : neighborDirections) {
            // One mutable position is reused for all six neighbours to avoid allocating each time.
            blockPosition.setWithOffset(blockPos, enumDirection);

            BlockState blockDataNeighbor = world.getBlockState(blockPosition);
            Material mat = CraftMagicNumbers.getMaterial(blockDataNeighbor.getBlock());
            // Chorus plants and the three mushroom block types are skipped, so their
            // direction-based states are not recomputed here.
            if (mat == Material.CHORUS_PLANT || mat == Material.MUSHROOM_STEM || mat == Material.BROWN_MUSHROOM_BLOCK || mat == Material.RED_MUSHROOM_BLOCK)
                continue;

            // Each neighbour recomputes its shape against this block from its own side (the
            // opposite direction); updateOrDestroy then applies the new state with flags 0 and a
            // 512 limit.
            net.minecraft.world.level.block.Block.updateOrDestroy(blockDataNeighbor, blockDataNeighbor.updateShape(enumDirection.getOpposite(), blockData, world, blockPosition, blockPos), world, blockPosition, 0, 512);
        }
    }

    @Override
    public void scheduleBlockTick(Block block) {
        LevelChunk craftChunk = getLevelChunk(block.getChunk());
        // Ticks are scheduled on the world handle, while the block type is read from the chunk.
        LevelAccessor craftWorld = ((CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPos blockPos = new BlockPos(block.getX(), block.getY(), block.getZ());
        net.minecraft.world.level.block.Block nmsBlock = craftChunk.getBlockState(blockPos).getBlock();
        // The tick is for whatever block is now at the position, delayed by 2 game ticks.
        craftWorld.scheduleTick(blockPos, nmsBlock, 2);
    }

    @Override
    public void setObserverPowered(Block block, boolean powered) {
        LevelChunk craftChunk = getLevelChunk(block.getChunk());
        BlockPos blockPos = new BlockPos(block.getX(), block.getY(), block.getZ());
        BlockState blockData = craftChunk.getBlockState(blockPos);
        blockData.setValue(ObserverBlock.POWERED, powered);
    }

    @Override
    public boolean scheduleFluidTicks(Block block) {
        // Fluid states are read from the world handle, so neighbours in other chunks are found
        // too.
        ServerLevel craftWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(block.getX(), block.getY(), block.getZ());


        boolean hasFlowingWater = false;
        for (var dir : LiquidBlock.POSSIBLE_FLOW_DIRECTIONS) {
            BlockPos neighbour = blockPos.relative(dir);
            FluidState fluidState = craftWorld.getFluidState(neighbour);
            // Empty fluid states are skipped, so only neighbours that hold a fluid get a tick.
            if (fluidState.isEmpty()) continue;

            Fluid fluid = fluidState.getType();
            // Each fluid is ticked with its own delay for this world, e.g. lava and water may wait
            // different spans.
            craftWorld.scheduleTick(neighbour, fluid, fluid.getTickDelay(craftWorld));
            // Set for any fluid, not only water; true means at least one neighbour tick was
            // scheduled.
            hasFlowingWater = true;
        }
        return hasFlowingWater;
    }

    @Override
    public void setLightLevel(Block block, int nmsLightLevel) {
        ServerLevel world = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(block.getX(), block.getY(), block.getZ());

        // Zero or negative clears light: air or light blocks on the six faces are removed, and all
        // other blocks are left alone.
        if (nmsLightLevel <= 0) {
            for (Direction dir : lightDirections) {
                BlockPos offset = blockPos.relative(dir);
                BlockState state = world.getBlockState(offset);
                if (state.isAir() || state.getBlock() == Blocks.LIGHT) {
                    world.removeBlock(offset, false);
                }
            }
        } else {
            // Levels above 15 are clamped, e.g. 20 gives a level-15 light block.
            BlockState light = Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, Math.min(nmsLightLevel, 15));

            for (Direction dir : lightDirections) {
                BlockPos offset = blockPos.relative(dir);
                BlockState state = world.getBlockState(offset);

                // Only air or an existing light block is replaced, so solid neighbours are never
                // overwritten.
                if (state.isAir() || state.getBlock() == Blocks.LIGHT) {
                    // Flag 2 sends the change to clients; the last argument is the recursion
                    // limit.
                    world.setBlock(offset, light, 2, 0);
                }
            }
        }
    }

    @Override
    public boolean matchesBlockEntityData(Block block, NbtValueMatch condition) {
        Location loc = block.getLocation();
        ServerLevel serverWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        LevelChunk craftChunk = getLevelChunk(block.getChunk());

        // The block entity is cast to a spawner, matching what placeModelBlock stores; a missing
        // entity returns false.
        SpawnerBlockEntity spawnerBlockEntity = (SpawnerBlockEntity) craftChunk.getBlockEntity(blockPos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (spawnerBlockEntity == null) return false;
        // Saving with full metadata gives the complete tag the path in the condition is matched
        // against.
        CompoundTag tag = spawnerBlockEntity.saveWithFullMetadata(serverWorld.registryAccess());

        return matchesTag(tag, condition);
    }

    @Override
    public String getRegisteredBlockName(@NotNull Block block) {
        // Air returns its name directly, before the cast and chunk lookup.
        if (block.getType() == Material.AIR) return "minecraft:air";

        Location loc = block.getLocation();
        net.minecraft.world.level.block.Block nmsBlock = ((CraftBlock) block).getHandle().getBlockState(new BlockPos(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ())).getBlock();
        // The name comes from the block registry entry for the current state's block.
        return BuiltInRegistries.BLOCK.wrapAsHolder(nmsBlock).getRegisteredName();
    }

    public static boolean matchesTag(CompoundTag tag, NbtValueMatch condition) {
        NbtValueType nbtType = condition.getValueType();
        final TagType nbtValueType;
        // Maps the requested value type to an NBT tag type, which the leaf tag must match; any
        // other enum value throws.
        switch (nbtType) {
            case String:
                nbtValueType = StringTag.TYPE;
                break;
            case Int:
                nbtValueType = IntTag.TYPE;
                break;
            case Double:
                nbtValueType = DoubleTag.TYPE;
                break;
            case Float:
                nbtValueType = FloatTag.TYPE;
                break;
            case Byte:
                nbtValueType = ByteTag.TYPE;
                break;
            case Short:
                nbtValueType = ShortTag.TYPE;
                break;
            default:
                throw new RuntimeException("Unknown NBT type: " + nbtType);
        }

        String[] parts = condition.getPath();
        Object value = condition.getValue();

        // walk to final value
        CompoundTag cursor = tag;
        // The first path element is read on its own, since the leaf check below differs for
        // one-part paths.
        Tag cursorNbt = cursor.get(parts[0]);
        if (cursorNbt == null) return false;
        TagType cursorType = cursorNbt.getType();
        // A path going past a non-compound tag cannot exist, so the match fails.
        if (cursorType != CompoundTag.TYPE && parts.length > 1) return false;
        if (cursorType == CompoundTag.TYPE) {
            cursor = cursor.getCompound(parts[0]);
            // Intermediate parts must each be present; any missing key returns false before the
            // leaf is read.
            for (int i = 1; i < parts.length - 1; i++) {
                if (!cursor.contains(parts[i])) return false;
                cursor = cursor.getCompound(parts[i]);
            }

            // check type
            cursorNbt = cursor.get(parts[parts.length - 1]);
            if (cursorNbt == null) return false;
            cursorType = cursorNbt.getType();
            // A leaf of another type fails even if its text would match, e.g. an Int leaf when
            // String was asked.
            if (cursorType != nbtValueType) return false;
        }

        // check value
        if (cursorType == StringTag.TYPE) {
            // For a one-part path the leaf is read from the top-level tag, since cursor was not
            // moved.
            return cursor.getString(parts[parts.length - 1]).equals(value);
        } else if (cursorType == IntTag.TYPE) {
            // The boxed read is compared with Objects.equals, so the condition value must be the
            // same boxed class, e.g. Integer 5 matches but Long 5 does not.
            return Objects.equals(cursor.getInt(parts[parts.length - 1]), value);
        } else if (cursorType == DoubleTag.TYPE) {
            return Objects.equals(cursor.getDouble(parts[parts.length - 1]), value);
        } else if (cursorType == FloatTag.TYPE) {
            return Objects.equals(cursor.getFloat(parts[parts.length - 1]), value);
        } else if (cursorType == ByteTag.TYPE) {
            return Objects.equals(cursor.getByte(parts[parts.length - 1]), value);
        } else if (cursorType == ShortTag.TYPE) {
            return Objects.equals(cursor.getShort(parts[parts.length - 1]), value);
        }

        // Reached for leaf types with no value check, such as a compound or list at a one-part
        // path.
        return false;
    }
}
