/*
 * Connects Bukkit blocks to the server's internal level code for a custom-block system: placing
 * model blocks as spawner tiles whose entity data displays an item, reading material sounds,
 * refreshing neighbor shapes, scheduling block and fluid ticks, toggling observer power, and
 * placing or clearing light blocks around a position. It also checks spawner block-entity NBT
 * against a path-and-value query. Most methods turn the Bukkit block into a BlockPos and reach its
 * chunk through getLevelChunk, which needs the chunk to be a CraftChunk; the world-level methods
 * cast the Bukkit world to CraftWorld instead. The only instance state is the cached spawner block
 * state used by placeModelBlock, and matchesBlockEntityData hands a saved spawner tag to the
 * static matchesNbt.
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
import org.bukkit.craftbukkit.v1_21_R3.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R3.CraftSound;
import org.bukkit.craftbukkit.v1_21_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R3.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R3.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class BlockWorldAdapter implements BlockBackend {
    /**
     * Resolved once when the adapter is built and reused for every model placement, so each
     * placement writes the same spawner state.
     */
    BlockState spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();

    @Override
    public void placeModelBlock(Block block, PlacedCustomBlock item) {
        // Filled either from the model's stored NBT or from a freshly built spawner tag.
        CompoundTag compoundTag;
        // A missing model object aborts before the chunk is touched, so nothing is left
        // half-placed.
        if (item.placedModel == null) {
            PluginLogger.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }
        Location location = block.getLocation();
        BlockPos blockPos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        LevelChunk levelChunk = getLevelChunk(block.getChunk());
        // The spawner state must be in the chunk first: the IMMEDIATE lookup below creates the
        // block entity for whatever state sits here, and the cast expects a spawner.
        levelChunk.setBlockState(blockPos, this.spawnerState, false, false);
        // IMMEDIATE makes the chunk create the block entity now if none exists; a non-spawner
        // entity here would make the cast throw ClassCastException.
        SpawnerBlockEntity spawnerBlockTile = (SpawnerBlockEntity) levelChunk.getBlockEntity(blockPos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (spawnerBlockTile == null) {
            PluginLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.formatCoords(location));
            return;
        }
        // Stored NBT is reused as it is. The first placement builds the tag and caches it through
        // setNbt below, so later placements of the same model skip building it.
        if (item.placedModel.getNbt() != null) {
            compoundTag = (CompoundTag) item.placedModel.getNbt();
        } else {
            // Spawner that never spawns and shows an invisible armor stand wearing the model item on its head
            CompoundTag spawnerTag = new CompoundTag();
            spawnerTag.putInt("RequiredPlayerRange", 0);
            spawnerTag.putInt("MaxNearbyEntities", 0);
            spawnerTag.putInt("MinSpawnDelay", 1337);
            spawnerTag.putInt("SpawnCount", 0);
            ListTag list = new ListTag();
            CompoundTag itemTag = new CompoundTag();
            CompoundTag emptyItemTag = new CompoundTag();
            // The item id comes from the Bukkit type name, e.g. DIAMOND_SWORD becomes
            // "minecraft:diamond_sword", so it only works where the enum name matches the registry
            // path.
            itemTag.putString("id", "minecraft:" + item.getType().toString().toLowerCase());
            itemTag.putByte("count", (byte) 1);
            CompoundTag componentsTag = new CompoundTag();
            itemTag.put("components", componentsTag);
            componentsTag.putInt("minecraft:custom_model_data", item.getCustomModelData());
            // Armor stand ArmorItems run feet, legs, chest, head. Three empty compounds fill the
            // first slots so the model item lands in the head slot; the same empty tag instance is
            // added each time.
            list.add(emptyItemTag);
            list.add(emptyItemTag);
            list.add(emptyItemTag);
            list.add(itemTag);
            CompoundTag spawnDataTag = new CompoundTag();
            CompoundTag entityTag = new CompoundTag();
            entityTag.putString("id", "minecraft:armor_stand");
            entityTag.putBoolean("Invisible", true);
            entityTag.putBoolean("NoBasePlate", true);
            entityTag.putBoolean("Marker", true);
            entityTag.put("ArmorItems", list);
            spawnDataTag.put("entity", entityTag);
            spawnerTag.remove("SpawnPotentials");
            spawnerTag.put("SpawnData", spawnDataTag);
            item.placedModel.setNbt(spawnerTag);
            compoundTag = spawnerTag;
        }
        // Loads the chosen tag into the spawner logic, then re-registers the block entity with the
        // chunk so the loaded data stays bound to this position.
        spawnerBlockTile.getSpawner().load(spawnerBlockTile.getLevel(), spawnerBlockTile.aA_(), compoundTag);
        levelChunk.setBlockEntity(spawnerBlockTile);
    }

    @Override
    public Sound getBreakSound(Material material) {
        // AIR yields null instead of a sound, so callers must handle null. The five sound getters
        // differ only in which sound of the block they read.
        return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getBreakSound());
    }

    @Override
    public Sound getPlaceSound(Material material) {
        return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getPlaceSound());
    }

    @Override
    public Sound getHitSound(Material material) {
        return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getHitSound());
    }

    @Override
    public Sound getStepSound(Material material) {
        return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getStepSound());
    }

    @Override
    public Sound getFallSound(Material material) {
        return material == Material.AIR ? null : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getFallSound());
    }

    /**
     * Throws ClassCastException for a chunk that is not a CraftChunk; the handle is requested at
     * FULL status.
     */
    public static LevelChunk getLevelChunk(Chunk chunk) {
        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    /**
     * Visiting order for updateNeighborShapes: the two horizontal axes first, then down and up.
     */
    final static Direction neighborsWestFirst[] =
            {
                    Direction.WEST,
                    Direction.EAST,
                    Direction.NORTH,
                    Direction.SOUTH,
                    Direction.DOWN,
                    Direction.UP
            };

    /**
     * Visiting order for setLightLevel, starting with the block below, so that neighbor is changed
     * first.
     */
    final static Direction neighborsDownFirst[] =
            {
                    Direction.DOWN,
                    Direction.EAST,
                    Direction.NORTH,
                    Direction.SOUTH,
                    Direction.UP,
                    Direction.WEST
            };

    @Override
    public void updateNeighborShapes(Block block) {
        LevelChunk chunk = getLevelChunk(block.getChunk());
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        BlockState state = chunk.getBlockState(pos);

        // One mutable position is reused for all six neighbors; setWithOffset overwrites it on
        // each pass, so it must not be kept past an iteration.
        BlockPos.MutableBlockPos nearbyPos = new BlockPos.MutableBlockPos();
        LevelAccessor access = chunk.H();

        for (Direction direction : neighborsWestFirst)
        {
            nearbyPos.setWithOffset(pos, direction);

            final BlockState nearbyState = access.getBlockState(nearbyPos);
            final Material materialType = CraftMagicNumbers.getMaterial(nearbyState.getBlock());
            // Chorus plants and mushroom blocks keep their current state
            if (materialType != Material.CHORUS_PLANT && materialType != Material.MUSHROOM_STEM
                    && materialType != Material.BROWN_MUSHROOM_BLOCK && materialType != Material.RED_MUSHROOM_BLOCK)
            {
                // The call gets the neighbor's position, the direction back toward this block, and
                // this block's position and state. Its result goes to updateOrDestroy with flag 0
                // and a last argument of 512.
                net.minecraft.world.level.block.Block.updateOrDestroy(nearbyState, nearbyState.a(chunk.level, chunk.level, nearbyPos, direction.getOpposite(), pos, state, chunk.level.A), access, nearbyPos, 0, 512);
            }
        }
    }

    @Override
    public void scheduleBlockTick(Block block) {
        LevelChunk chunk = getLevelChunk(block.getChunk());
        CraftChunk craftChunk = (CraftChunk) block.getChunk();
        net.minecraft.world.level.Level level = craftChunk.getCraftWorld().getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // Schedules a tick two game ticks ahead for whatever block occupies the position at call
        // time.
        level.scheduleTick(pos, chunk.getBlockState(pos).getBlock(), 2);
    }

    @Override
    public void setObserverPowered(Block block, boolean powered) {
        LevelChunk chunk = getLevelChunk(block.getChunk());
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // trySetValue returns the state unchanged when the block has no POWERED property, so
        // non-observers are left alone.
        chunk.getBlockState(pos).trySetValue(ObserverBlock.POWERED, powered);
    }

    @Override
    public boolean scheduleFluidTicks(Block block) {
        ServerLevel level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());

        boolean scheduled = false;
        // Each neighbor holding fluid gets a tick at its own fluid's delay. Example: water only
        // below yields one scheduled tick and a true result; no fluid anywhere returns false.
        for (Direction direction : LiquidBlock.POSSIBLE_FLOW_DIRECTIONS) {
            BlockPos relative = pos.relative(direction);
            FluidState fluidState = level.getFluidState(relative);
            if (fluidState.isEmpty()) {
                continue;
            }

            Fluid type = fluidState.getType();
            level.scheduleTick(relative, type, type.getTickDelay(level));
            scheduled = true;
        }

        return scheduled;
    }

    @Override
    public void setLightLevel(Block block, int level) {
        ServerLevel world = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos position = new BlockPos(block.getX(), block.getY(), block.getZ());

        // Zero or negative levels clear light. Only neighbors passing the check below are removed;
        // others stay as they are.
        if (level <= 0) {
            for (Direction direction : neighborsDownFirst) {
                BlockPos neighborPos = position.relative(direction);
                BlockState lightBlockData = world.getBlockState(neighborPos);
                // Only neighbors matching this check or that are LIGHT are touched; other blocks
                // are left as they are.
                if (lightBlockData.l() || lightBlockData.getBlock() == Blocks.LIGHT) {
                    world.removeBlock(neighborPos, false);
                }
            }
        } else {
            // The level is capped at 15, e.g. 20 becomes 15, and that one state goes into every
            // eligible neighbor.
            BlockState blockData = Blocks.LIGHT.m().trySetValue(LightBlock.LEVEL, Math.min(level, 15));
            for (Direction direction : neighborsDownFirst) {
                BlockPos neighborPos = position.relative(direction);
                BlockState lightBlockData = world.getBlockState(neighborPos);
                if (lightBlockData.l() || lightBlockData.getBlock() == Blocks.LIGHT) {
                    // Flag 2 sends the change to clients without notifying neighbors; the trailing
                    // 0 is the recursion argument.
                    world.setBlock(neighborPos, blockData, 2, 0);
                }
            }
        }
    }

    @Override
    public boolean matchesBlockEntityData(Block bukkitBlock, NbtValueMatch nbtValue) {
        Location loc = bukkitBlock.getLocation();
        ServerLevel world = ((CraftWorld) bukkitBlock.getWorld()).getHandle();
        BlockPos position = new BlockPos(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());

        LevelChunk chunk = getLevelChunk(bukkitBlock.getChunk());
        // Assumes the block entity is a spawner; no entity at all returns false instead of
        // matching.
        SpawnerBlockEntity tile = (SpawnerBlockEntity) chunk.getBlockEntity(position, LevelChunk.EntityCreationType.IMMEDIATE);
        if (tile == null) {
            return false;
        }

        // The full save includes the entity id and position alongside the spawner data, so queries
        // can match any of those keys.
        CompoundTag nbt = tile.saveWithFullMetadata(world.K_());
        return matchesNbt(nbt, nbtValue);
    }

    @Override
    public String getRegisteredBlockName(@NotNull Block bukkitBlock) {
        // AIR is answered directly without reading the world handle.
        if (bukkitBlock.getType() == Material.AIR) {
            return "minecraft:air";
        }

        Location loc = bukkitBlock.getLocation();
        CraftBlock craftBlock = (CraftBlock) bukkitBlock;
        net.minecraft.world.level.block.Block block = craftBlock.getHandle().getBlockState(new BlockPos(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ())).getBlock();
        // Yields the block's registry key, e.g. "minecraft:stone".
        return BuiltInRegistries.BLOCK.wrapAsHolder(block).getRegisteredName();
    }

    public static boolean matchesNbt(CompoundTag nbt, NbtValueMatch nbtValue) {
        NbtValueType type = nbtValue.getValueType();
        // Maps the query type to the expected tag type; an unlisted type throws RuntimeException
        // instead of returning false.
        final TagType requiredType = switch (type) {
            case String -> StringTag.TYPE;
            case Int -> IntTag.TYPE;
            case Double -> DoubleTag.TYPE;
            case Float -> FloatTag.TYPE;
            case Byte -> ByteTag.TYPE;
            case Short -> ShortTag.TYPE;
            default -> throw new RuntimeException("Unknown NBT type: " + type);
        };

        String[] valuePath = nbtValue.getPath();
        Object requiredValue = nbtValue.getValue();

        // The path must have at least one segment; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        Tag first = nbt.get(valuePath[0]);
        if (first == null) {
            return false;
        }
        TagType firstType = first.getType();
        // A path longer than one segment cannot descend through a non-compound tag, so it fails at
        // once.
        if (firstType != CompoundTag.TYPE && valuePath.length > 1) {
            return false;
        }
        // Trace for ["SpawnData","entity","id"] with a String value: SpawnData is a compound; the
        // loop runs once (i=1) into "entity"; "id" is then looked up there and must be a
        // StringTag.
        if (firstType == CompoundTag.TYPE) {
            nbt = nbt.getCompound(valuePath[0]);

            int i = 1;
            // Middle segments are only checked for presence; the last segment is looked up after
            // the loop.
            while (i < valuePath.length - 1) {
                if (!nbt.contains(valuePath[i])) {
                    return false;
                }
                nbt = nbt.getCompound(valuePath[i]);
                ++i;
            }
            final Tag finalFirst = nbt.get(valuePath[valuePath.length - 1]);
            if (finalFirst == null) {
                return false;
            }
            firstType = finalFirst.getType();
            // This type check runs only on the compound branch; for a single non-compound segment
            // the tag's own type picks the comparison below.
            if (firstType != requiredType) {
                return false;
            }
        }

        // Values are compared as boxed objects, so the query value must have the matching class:
        // Integer 5 matches an IntTag of 5, but Long 5L does not.
        if (firstType == StringTag.TYPE) {
            return nbt.getString(valuePath[valuePath.length - 1]).equals(requiredValue);
        } else if (firstType == IntTag.TYPE) {
            return Objects.equals(nbt.getInt(valuePath[valuePath.length - 1]), requiredValue);
        } else if (firstType == DoubleTag.TYPE) {
            return Objects.equals(nbt.getDouble(valuePath[valuePath.length - 1]), requiredValue);
        } else if (firstType == FloatTag.TYPE) {
            return Objects.equals(nbt.getFloat(valuePath[valuePath.length - 1]), requiredValue);
        } else if (firstType == ByteTag.TYPE) {
            return Objects.equals(nbt.getByte(valuePath[valuePath.length - 1]), requiredValue);
        } else if (firstType == ShortTag.TYPE) {
            return Objects.equals(nbt.getShort(valuePath[valuePath.length - 1]), requiredValue);
        }

        // Reached when the top-level tag is of a kind not listed, such as a list, with a
        // single-segment path.
        return false;
    }

}
