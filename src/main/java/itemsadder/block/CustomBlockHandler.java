/*
 * Carries out block-backend requests on the server's own level, chunk and NBT objects. It places
 * custom model blocks as spawners whose NBT shows an invisible armor stand wearing the model item,
 * looks up vanilla block sounds, and refreshes neighbour shapes. It also schedules block and fluid
 * ticks, places or clears light blocks beside a block, and checks spawner NBT against a key path
 * and value. Most methods turn the Bukkit block into a BlockPos plus a chunk from toLevelChunk or
 * the world handle. placeModelBlock stores generated NBT on the placed model so later placements
 * reuse it.
 */
package itemsadder.block;

import com.mojang.logging.LogUtils;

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
import net.minecraft.util.ProblemReporter;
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
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R5.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R5.CraftSound;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

/**
 * Holds no per-block state; the only fields are the spawner state and two fixed direction orders
 * shared by every call.
 */
public class CustomBlockHandler implements BlockBackend {

    /**
     * Spawner state resolved once per handler instance and used by placeModelBlock at every model
     * block position.
     */
    BlockState spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();

    /**
     * All six faces, in the order updateNeighborShapes visits neighbours.
     */
    static final Direction[] adjacentFaces = new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};
    /**
     * The same six faces in a different order, used by both branches of setLightLevel.
     */
    static final Direction[] lightFaces = new Direction[]{Direction.DOWN, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.UP, Direction.WEST};

    @Override
    public void placeModelBlock(Block block, PlacedCustomBlock item) {
        // Without a placed model nothing in the world is touched; the error is logged and
        // placement stops.
        if(item.placedModel == null) {
            PluginLogger.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }

        Location location = block.getLocation();
        BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        LevelChunk chunk = toLevelChunk(block.getChunk());
        chunk.a(pos, spawnerState, 0);
        // IMMEDIATE asks the chunk to create the block entity now if none exists; the cast assumes
        // a spawner entity, and a null result aborts with a logged error naming the coordinates.
        SpawnerBlockEntity blockEntity = (SpawnerBlockEntity) chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        if(blockEntity == null) {
            PluginLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.formatCoords(location));
            return;
        }

        CompoundTag tag;
        // A model that already carries NBT is used as is, so the tag below is built only on the
        // first placement and cached by setNbt further down.
        if(item.placedModel.getNbt() != null) {
            tag = (CompoundTag) item.placedModel.getNbt();
        } else {
            // Spawner that never spawns, showing an invisible armor stand that wears the model item
            tag = new CompoundTag();

            // Zero player range, zero nearby-entity cap and zero spawn count are written next to
            // the delay value.
            tag.putInt("RequiredPlayerRange", 0);
            tag.putInt("MaxNearbyEntities", 0);
            tag.putInt("MinSpawnDelay", 1337);
            tag.putInt("SpawnCount", 0);

            ListTag armorItems = new ListTag();

            CompoundTag itemEntry = new CompoundTag();
            CompoundTag emptySlot = new CompoundTag();
            // The id is built from the lower-cased type name, so a type printing as PAPER becomes
            // minecraft:paper.
            itemEntry.putString("id", "minecraft:" + item.getType().toString().toLowerCase());
            itemEntry.putByte("count", (byte) 1);

            CompoundTag components = new CompoundTag();
            itemEntry.put("components", components);
            components.putInt("minecraft:custom_model_data", item.getCustomModelData());

            // The list runs boots, leggings, chestplate, helmet; only the fourth slot holds the
            // model item, and the first three share one empty compound.
            armorItems.add(emptySlot); // Boots
            armorItems.add(emptySlot); // Leggings
            armorItems.add(emptySlot); // Chestplate
            armorItems.add(itemEntry); // Helmet

            CompoundTag spawnData = new CompoundTag();
            CompoundTag entity = new CompoundTag();
            // Invisible, no base plate and marker flags leave only the helmet item visible on the
            // stand.
            entity.putString("id", "minecraft:armor_stand");
            entity.putBoolean("Invisible", true);
            entity.putBoolean("NoBasePlate", true);
            entity.putBoolean("Marker", true);
            entity.put("ArmorItems", armorItems);
            spawnData.put("entity", entity);
            tag.remove("SpawnPotentials");
            tag.put("SpawnData", spawnData);

            item.placedModel.setNbt(tag);
        }

        // The finished tag is wrapped as a ValueInput whose problems are reported to the LogUtils
        // logger, then handed with the block entity's level to its spawner.
        ValueInput input = TagValueInput.createGlobal(new ProblemReporter.j(LogUtils.getLogger()), tag);
        blockEntity.getSpawner().a(blockEntity.getLevel(), blockEntity.aA_(), input);
        // The updated block entity is registered with the chunk again after its spawner has read
        // the tag.
        chunk.setBlockEntity(blockEntity);
    }

    /**
     * The cast requires a CraftBukkit chunk; the handle is requested at FULL status and cast to
     * LevelChunk.
     */
    public static LevelChunk toLevelChunk(Chunk chunk) {
        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    @Override
    public Sound getBreakSound(Material material) {
        // Each of the five sound getters returns null for AIR and otherwise converts the matching
        // sound of the material's block into a Bukkit Sound.
        if(material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getBreakSound());
    }

    @Override
    public Sound getPlaceSound(Material material) {
        if(material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getPlaceSound());
    }

    @Override
    public Sound getHitSound(Material material) {
        if(material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getHitSound());
    }

    @Override
    public Sound getStepSound(Material material) {
        if(material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getStepSound());
    }

    @Override
    public Sound getFallSound(Material material) {
        if(material == Material.AIR) return null;
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getFallSound());
    }



    @Override
    public void updateNeighborShapes(Block block) {
        // Asks each of the six neighbours to react to the block now at pos, so connected shapes
        // such as fences or walls can follow a change.
        LevelChunk chunk = toLevelChunk(block.getChunk());
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        BlockState blockState = chunk.getBlockState(pos);
        // One mutable position is reused for all six neighbours; setWithOffset overwrites it on
        // each pass.
        BlockPos.MutableBlockPos neighborPos = new BlockPos.MutableBlockPos();
        LevelAccessor accessor = chunk.I();

        for(Direction direction : adjacentFaces) {
            neighborPos.setWithOffset(pos, direction);
            BlockState neighborState = accessor.getBlockState(neighborPos);

            Material material = CraftMagicNumbers.getMaterial(neighborState.getBlock());
            // Chorus plants and the three mushroom block materials are skipped and keep their
            // current state.
            if(material == Material.CHORUS_PLANT || material == Material.MUSHROOM_STEM || material == Material.BROWN_MUSHROOM_BLOCK || material == Material.RED_MUSHROOM_BLOCK) {
                continue;
            }

            // Block.updateOrDestroy receives the neighbour's current state and its recomputed
            // state; flag values 0 and 512 are passed through unchanged.
            net.minecraft.world.level.block.Block.updateOrDestroy(neighborState, neighborState.a(chunk.level, chunk.level, neighborPos, direction.getOpposite(), pos, blockState, chunk.level.A), accessor, neighborPos, 0, 512);
        }
    }

    @Override
    public void scheduleBlockTick(Block block) {
        LevelChunk chunk = toLevelChunk(block.getChunk());
        LevelAccessor level = ((CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // The tick goes to whatever block is at pos when this runs, two ticks later.
        level.scheduleTick(pos, chunk.getBlockState(pos).getBlock(), 2);
    }

    @Override
    public void setObserverPowered(Block block, boolean powered) {
        LevelChunk chunk = toLevelChunk(block.getChunk());
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        BlockState blockState = chunk.getBlockState(pos);
        blockState.trySetValue(ObserverBlock.POWERED, powered);
    }

    @Override
    public boolean scheduleFluidTicks(Block block) {
        ServerLevel level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        boolean changed = false;

        // Every fluid found next to the block gets its own tick, scheduled after that fluid's own
        // delay.
        for(Direction direction : LiquidBlock.POSSIBLE_FLOW_DIRECTIONS) {
            BlockPos neighbour = pos.relative(direction);
            FluidState fluidState = level.getFluidState(neighbour);
            if(!fluidState.isEmpty()) {
                Fluid type = fluidState.getType();
                level.scheduleTick(neighbour, type, type.getTickDelay(level));
                changed = true;
            }
        }

        // True once at least one neighbour held a fluid; false when all checked neighbours are
        // empty of fluid.
        return changed;
    }

    @Override
    public void setLightLevel(Block block, int lightLevel) {
        // Only neighbours that pass the l() check or are already light blocks are changed, so
        // other solid neighbours are never overwritten.
        ServerLevel level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());

        // A level of zero or below clears the surrounding light blocks instead of
        // placing new ones.
        if(lightLevel <= 0) {
            for(Direction direction : lightFaces) {
                BlockPos lightPos = pos.relative(direction);
                BlockState blockState = level.getBlockState(lightPos);
                if(blockState.l() || blockState.getBlock() == Blocks.LIGHT) {
                    level.removeBlock(lightPos, false);
                }
            }
        } else {
            // Levels above 15 are capped, so a request of 20 places level-15 light blocks and a
            // request of 7 places level 7.
            BlockState state = Blocks.LIGHT.m().trySetValue(LightBlock.LEVEL, Math.min(lightLevel, 15));

            for(Direction direction : lightFaces) {
                BlockPos lightPos = pos.relative(direction);
                BlockState blockState = level.getBlockState(lightPos);
                if(blockState.l() || blockState.getBlock() == Blocks.LIGHT) {
                    level.setBlock(lightPos, state, 2, 0);
                }
            }
        }
    }

    @Override
    public boolean matchesBlockEntityData(Block block, NbtValueMatch valueMatch) {
        Location location = block.getLocation();
        ServerLevel level = ((CraftWorld) block.getWorld()).getHandle();

        BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        // The cast assumes a spawner block entity at the position; when none exists the match is
        // false.
        SpawnerBlockEntity blockEntity = (SpawnerBlockEntity) toLevelChunk(block.getChunk()).getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (blockEntity == null) return false;
        // The block entity is saved with full metadata and the resulting compound is matched
        // against the path and value.
        return matchesNbt(blockEntity.saveWithFullMetadata(level.K_()), valueMatch);
    }

    @Override
    public String getRegisteredBlockName(@NotNull Block block) {
        // AIR returns its registry name at once without reading the world.
        if(block.getType() == Material.AIR) return "minecraft:air";

        Location location = block.getLocation();
        net.minecraft.world.level.block.Block nmsBlock = ((CraftBlock) block).getHandle().getBlockState(new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ())).getBlock();
        // The registry name of the block actually at the position, such as minecraft:stone, is
        // returned rather than the Bukkit material name.
        return BuiltInRegistries.BLOCK.wrapAsHolder(nmsBlock).getRegisteredName();
    }

    /**
     * Walks a key path through nested compounds and compares the leaf with a value. For path
     * SpawnData, entity, id and value minecraft:armor_stand: SpawnData is a compound, the loop
     * descends into entity, id is read, its type must be a string tag, and the strings are
     * compared. For the one-key path Delay, the scalar is read from the outer compound directly.
     */
    public static boolean matchesNbt(CompoundTag tagCompound, NbtValueMatch valueMatch) {
        var valueType = valueMatch.getValueType();
        TagType compare = switch (valueType) {
            case String -> StringTag.TYPE;
            case Int -> IntTag.TYPE;
            case Double -> DoubleTag.TYPE;
            case Float -> FloatTag.TYPE;
            case Byte -> ByteTag.TYPE;
            case Short -> ShortTag.TYPE;
            // Callers must use one of the six supported value types; any other type throws instead
            // of returning false.
            default -> throw new RuntimeException("Unknown NBT type: " + valueType);
        };

        String[] keys = valueMatch.getPath();
        Object nbtValue = valueMatch.getValue();

        // A missing first key gives false.
        Tag entry = tagCompound.a(keys[0]);
        if (entry == null) {
            return false;
        }

        // With a one-key path, lastKey equals keys[0], so a top-level scalar is read from the outer
        // compound under that same key.
        TagType entryType = entry.getType();
        String lastKey = keys[keys.length - 1];
        // A path longer than one key must start at a compound; a scalar first entry with more keys
        // gives false.
        if (entryType != CompoundTag.TYPE && keys.length > 1) {
            return false;
        }
        if (entryType == CompoundTag.TYPE) {
            tagCompound = tagCompound.m(keys[0]).get();
            // Middle keys are followed one by one; the loop runs only for paths of three or more
            // keys, and an empty lookup for any of them gives false.
            for (int i = 1; i < keys.length - 1; i++) {
                if (tagCompound.m(keys[i]).isEmpty()) {
                    return false;
                }
                tagCompound = tagCompound.m(keys[i]).get();
            }
            entry = tagCompound.a(lastKey);
            if (entry == null) {
                return false;
            }
            entryType = entry.getType();

            // Inside nested compounds the leaf must have exactly the requested tag type, so an int
            // leaf never matches a short or byte request.
            if (entryType != compare) {
                return false;
            }
        }

        // Equality uses the boxed value's equals, so an Integer 5 matches an int leaf of 5 while a
        // Long 5 does not.
        if (entryType == StringTag.TYPE) {
            return tagCompound.i(lastKey).map(v -> v.equals(nbtValue)).orElse(false);
        } else if (entryType == IntTag.TYPE) {
            return tagCompound.e(lastKey).map(v -> v.equals(nbtValue)).orElse(false);
        } else if (entryType == DoubleTag.TYPE) {
            return tagCompound.h(lastKey).map(v -> v.equals(nbtValue)).orElse(false);
        } else if (entryType == FloatTag.TYPE) {
            return tagCompound.g(lastKey).map(v -> v.equals(nbtValue)).orElse(false);
        } else if (entryType == ByteTag.TYPE) {
            return tagCompound.c(lastKey).map(v -> v.equals(nbtValue)).orElse(false);
        } else if (entryType == ShortTag.TYPE) {
            return tagCompound.d(lastKey).map(v -> v.equals(nbtValue)).orElse(false);
        } else {
            // Leaves of any other tag type, such as lists or compounds, never match.
            return false;
        }
    }
}
