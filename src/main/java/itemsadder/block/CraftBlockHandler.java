/*
 * Manipulates blocks on a CraftBukkit server through the server's internal level, chunk, block
 * state and NBT types. Placing a model block turns the position into a spawner whose data
 * describes an invisible armor stand carrying the model item. That data is either supplied by the
 * caller or built here and stored back on the placed block. matchesBlockEntityData later saves a
 * spawner's data and checks one value in it through matchesNbt. Other methods look up sounds for a
 * material, refresh neighbor shapes, schedule block and fluid ticks, and place or clear light
 * blocks around a position. Several methods reach the internal chunk via getLevelChunk, which
 * needs a CraftChunk.
 */
package itemsadder.block;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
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

public class CraftBlockHandler implements BlockBackend {

    /**
     * Built once per handler instance from the spawner material. placeModelBlock writes this state
     * into the chunk before fetching the block entity at that position.
     */
    BlockState spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();
    /**
     * The six face directions that updateNeighborShapes visits, in this order.
     */
    static final Direction[] neighborDirections = new Direction[]{Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};
    /**
     * The same six faces in a different order. setLightLevel uses them both for placing and for
     * clearing light blocks.
     */
    static final Direction[] lightDirections = new Direction[]{Direction.DOWN, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.UP, Direction.WEST};

    @Override
    public void placeModelBlock(Block block, PlacedCustomBlock blockItem) {
        // Without a placed model there is no NBT to read or store, so placement stops before the
        // chunk is touched.
        if (blockItem.placedModel == null) {
            PluginLogger.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }

        Location location = block.getLocation();
        BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        LevelChunk chunk = getLevelChunk(block.getChunk());
        // The spawner state must be in the chunk before the block entity lookup below. The cast
        // that follows throws ClassCastException if the block entity at pos is of another type.
        chunk.a(pos, spawnerState, 0);
        SpawnerBlockEntity blockEntity = (SpawnerBlockEntity) chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (blockEntity == null) {
            PluginLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.formatCoords(location));
            return;
        }

        CompoundTag spawnerTag;
        // Caller-supplied NBT is used as is. The else branch builds a fresh tag and stores it back
        // on the placed model via setNbt.
        if (blockItem.placedModel.getNbt() != null) {
            spawnerTag = (CompoundTag) blockItem.placedModel.getNbt();
        } else {
            // The spawner never spawns; it only displays an invisible armor stand wearing the model item
            spawnerTag = new CompoundTag();
            spawnerTag.putInt("RequiredPlayerRange", 0);
            spawnerTag.putInt("MaxNearbyEntities", 0);
            spawnerTag.putInt("MinSpawnDelay", 1337);
            spawnerTag.putInt("SpawnCount", 0);

            ListTag armorItems = new ListTag();

            // armor stays an empty compound and fills the first three entries. The list follows
            // the feet, legs, chest, head order of ArmorItems, so the model item lands in the
            // fourth, head entry.
            CompoundTag armor = new CompoundTag();
            CompoundTag hand = new CompoundTag();
            // The item id comes from the placed block's type name: a type whose toString is PAPER
            // gives minecraft:paper.
            hand.putString("id", "minecraft:" + blockItem.getType().toString().toLowerCase());
            hand.putByte("count", (byte) 1);
            CompoundTag componentsTag = new CompoundTag();
            hand.put("components", componentsTag);
            componentsTag.putInt("minecraft:custom_model_data", blockItem.getCustomModelData());

            armorItems.add(armor);
            armorItems.add(armor);
            armorItems.add(armor);
            armorItems.add(hand);

            CompoundTag entityTag = new CompoundTag();
            CompoundTag armorStandTag = new CompoundTag();
            armorStandTag.putString("id", "minecraft:armor_stand");
            armorStandTag.putBoolean("Invisible", true);
            armorStandTag.putBoolean("NoBasePlate", true);
            armorStandTag.putBoolean("Marker", true);
            armorStandTag.put("ArmorItems", armorItems);
            entityTag.put("entity", armorStandTag);
            spawnerTag.remove("SpawnPotentials");
            spawnerTag.put("SpawnData", entityTag);
            blockItem.placedModel.setNbt(spawnerTag);
        }


        // The tag is wrapped as a ValueInput with a reporter over the logger. It is then handed to
        // the spawner together with the block entity's level and its aA_() value, and the block
        // entity is set back on the chunk.
        ProblemReporter.j problemReporter = new ProblemReporter.j(LogUtils.getLogger());
        ValueInput valueInput = net.minecraft.world.level.storage.TagValueInput.createGlobal(problemReporter, spawnerTag);
        blockEntity.getSpawner().a(blockEntity.getLevel(), blockEntity.aA_(), valueInput);
        chunk.setBlockEntity(blockEntity);
    }

    /**
     * The handle is requested at FULL status and cast to LevelChunk. A chunk that is not a
     * CraftChunk makes the first cast throw ClassCastException.
     */
    public static LevelChunk getLevelChunk(Chunk chunk) {
        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    @Override
    public Sound getBreakSound(Material material) {
        // Air yields null rather than a sound. Every other material goes from its block through
        // CraftSound to a Bukkit Sound. The four methods below follow the same pattern and differ
        // only in which sound getter they read.
        if (material == Material.AIR) {
            return null;
        }
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getBreakSound());
    }

    @Override
    public Sound getPlaceSound(Material material) {
        if (material == Material.AIR) {
            return null;
        }
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getPlaceSound());
    }

    @Override
    public Sound getHitSound(Material material) {
        if (material == Material.AIR) {
            return null;
        }
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getHitSound());
    }

    @Override
    public Sound getStepSound(Material material) {
        if (material == Material.AIR) {
            return null;
        }
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getStepSound());
    }


    @Override
    public Sound getFallSound(Material material) {
        if (material == Material.AIR) {
            return null;
        }
        return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getFallSound());
    }

    @Override
    public void updateNeighborShapes(Block block) {
        net.minecraft.world.level.chunk.LevelChunk nmsChunk = getLevelChunk(block.getChunk());
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // The block's own state is read once and passed to the shape update of each neighbor.
        BlockState state = nmsChunk.getBlockState(pos);

        // A single mutable position is reused for all six neighbors instead of allocating a
        // BlockPos per direction.
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        LevelAccessor levelAccessor = nmsChunk.I();

        for (Direction direction : neighborDirections) {
            mutablePos.setWithOffset(pos, direction);
            BlockState neighborState = levelAccessor.getBlockState(mutablePos);

            Material material = CraftMagicNumbers.getMaterial(neighborState.getBlock());

            // Chorus plants and the three mushroom block materials are left without a shape
            // update.
            if (material != Material.CHORUS_PLANT && material != Material.MUSHROOM_STEM && material != Material.BROWN_MUSHROOM_BLOCK && material != Material.RED_MUSHROOM_BLOCK) {
                // direction.getOpposite() is the neighbor's side facing back at this block. For
                // WEST the neighbor lies to the west, so from its side the block is EAST.
                // updateOrDestroy then applies the recomputed state.
                net.minecraft.world.level.block.Block.updateOrDestroy(neighborState, neighborState.a(nmsChunk.level, nmsChunk.level, mutablePos, direction.getOpposite(), pos, state, nmsChunk.level.A), levelAccessor, mutablePos, 0, 512);
            }
        }
    }

    @Override
    public void scheduleBlockTick(Block block) {
        net.minecraft.world.level.chunk.LevelChunk nmsChunk = getLevelChunk(block.getChunk());
        LevelAccessor nmsWorld = ((CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // Schedules a tick two game ticks ahead for whatever block currently occupies pos. The
        // block is read from the chunk, while the schedule goes through the world handle.
        nmsWorld.scheduleTick(pos, nmsChunk.getBlockState(pos).getBlock(), 2);
    }

    @Override
    public void setObserverPowered(Block block, boolean powered) {
        getLevelChunk(block.getChunk()).getBlockState(new BlockPos(block.getX(), block.getY(), block.getZ())).trySetValue(ObserverBlock.POWERED, powered);
    }

    @Override
    public boolean scheduleFluidTicks(Block block) {
        ServerLevel nmsWorld = ((CraftWorld) block.getWorld()).getHandle();

        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());

        boolean schedule = false;
        // Each neighbor holding any fluid gets a tick at that fluid's own delay. The result is
        // true if at least one tick was scheduled and false if no neighbor held fluid.
        for (Direction direction : LiquidBlock.POSSIBLE_FLOW_DIRECTIONS) {
            BlockPos neighborPos = pos.relative(direction);
            FluidState fluidState = nmsWorld.getFluidState(neighborPos);

            if (!fluidState.isEmpty()) {
                Fluid fluid = fluidState.getType();
                nmsWorld.scheduleTick(neighborPos, fluid, fluid.getTickDelay(nmsWorld));
                schedule = true;
            }
        }
        return schedule;
    }

    @Override
    public void setLightLevel(Block block, int level) {
        ServerLevel nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());

        // A level of zero or below clears light. Each neighbor that passes the l() check or is a
        // light block is removed, and other neighbors are left untouched.
        if (level <= 0) {
            for (Direction dir : lightDirections) {
                BlockPos neighborPos = pos.relative(dir);
                BlockState neighborState = nmsWorld.getBlockState(neighborPos);
                if (neighborState.l() || neighborState.getBlock() == Blocks.LIGHT) {
                    nmsWorld.removeBlock(neighborPos, false);
                }
            }
        } else {
            // Levels above 15 are clamped, so 20 becomes 15 while 7 stays 7. The resulting light
            // state goes to every neighbor that passes the same check as in the clearing branch.
            BlockState state = Blocks.LIGHT.m().trySetValue(LightBlock.LEVEL, Math.min(level, 15));

            for (Direction dir : lightDirections) {
                BlockPos neighborPos = pos.relative(dir);
                BlockState neighborState = nmsWorld.getBlockState(neighborPos);
                if (neighborState.l() || neighborState.getBlock() == Blocks.LIGHT) {
                    nmsWorld.setBlock(neighborPos, state, 2, 0);
                }
            }
        }
    }

    @Override
    public boolean matchesBlockEntityData(Block block, NbtValueMatch nbtValueMatch) {
        Location location = block.getLocation();
        ServerLevel nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());

        // Throws ClassCastException if the block entity at pos is not a spawner. An absent block
        // entity counts as no match.
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) getLevelChunk(block.getChunk()).getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (spawner == null) {
            return false;
        }

        // The whole block entity is saved to one tag, which is then checked against the single
        // path and value.
        CompoundTag tag = spawner.saveWithFullMetadata(nmsWorld.K_());
        return matchesNbt(tag, nbtValueMatch);
    }

    @Override
    public String getRegisteredBlockName(@NotNull Block block) {
        // Air returns early without reading the world.
        if (block.getType() == Material.AIR) {
            return "minecraft:air";
        }

        Location location = block.getLocation();
        net.minecraft.world.level.block.Block nmsBlock = ((CraftBlock) block).getHandle().getBlockState(new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ())).getBlock();
        // The block at the position is wrapped as a holder of the built-in block registry to read
        // its registered name, such as minecraft:stone.
        Holder<net.minecraft.world.level.block.Block> registryOfBlocks = BuiltInRegistries.BLOCK.wrapAsHolder(nmsBlock);
        return registryOfBlocks.getRegisteredName();
    }

    public static boolean matchesNbt(CompoundTag nbtTag, NbtValueMatch nbtValueMatch) {
        TagType valueType;
        // The requested value type is mapped to its NBT tag type. Any other enum value throws.
        switch (nbtValueMatch.getValueType()) {
            case String:
                valueType = StringTag.TYPE;
                break;
            case Int:
                valueType = IntTag.TYPE;
                break;
            case Double:
                valueType = DoubleTag.TYPE;
                break;
            case Float:
                valueType = FloatTag.TYPE;
                break;
            case Byte:
                valueType = ByteTag.TYPE;
                break;
            case Short:
                valueType = ShortTag.TYPE;
                break;
            default:
                throw new RuntimeException("Unknown NBT type: " + nbtValueMatch.getValueType());
        }
        final TagType superValueType = valueType;
        String[] path = nbtValueMatch.getPath();
        Object valueToMatch = nbtValueMatch.getValue();

        // path must hold at least one key, since an empty array throws
        // ArrayIndexOutOfBoundsException here. A null result for the first key means no match.
        Tag tag = nbtTag.a(path[0]);
        if (tag == null) {
            return false;
        }

        CompoundTag currentTag = nbtTag;
        TagType tagType = tag.getType();
        String lastKey = path[path.length - 1];

        // Only a compound at the first key is descended into. Otherwise a one-key path is read from
        // the top-level tag, and a longer path does not match.
        if (tagType != CompoundTag.TYPE && path.length > 1) {
            return false;
        }
        // Take the path SpawnData, entity, id on a tag shaped like the one placeModelBlock builds.
        // SpawnData holds a compound, the loop steps once into entity (i = 1 only), and id, as the
        // last key, must hold a String tag when a String is requested. For a one-key path whose
        // value is a compound, lastKey is looked up again inside that same compound.
        if (tagType == CompoundTag.TYPE) {
            currentTag = (CompoundTag) nbtTag.m(path[0]).get();
            for (int i  = 1; i < path.length - 1; i++) {
                // A missing middle key returns false. A middle key holding a non-compound makes
                // the cast below throw ClassCastException.
                if (!currentTag.m(path[i]).isPresent()) {
                    return false;
                }
                currentTag = (CompoundTag) currentTag.m(path[i]).get();
            }
            Tag lastTag = currentTag.a(lastKey);
            if (lastTag == null) {
                return false;
            }
            tagType = lastTag.getType();
            // On this branch the stored type at the last key must equal the requested type. On the
            // one-key branch the stored type alone picks the getter below.
            if (tagType != superValueType) {
                return false;
            }
        }
        if (tagType == StringTag.TYPE) {
            // Values are compared with boxed equals, so valueToMatch must be of the same boxed
            // class: Integer 5 against Long 5 gives false. An empty result counts as no match.
            return currentTag.i(lastKey).map(value -> value.equals(valueToMatch)).orElse(false);
        } else if (tagType == IntTag.TYPE) {
            return currentTag.e(lastKey).map(value -> value.equals(valueToMatch)).orElse(false);
        } else if (tagType == DoubleTag.TYPE) {
            return currentTag.h(lastKey).map(value -> value.equals(valueToMatch)).orElse(false);
        } else if (tagType == FloatTag.TYPE) {
            return currentTag.g(lastKey).map(value -> value.equals(valueToMatch)).orElse(false);
        } else if (tagType == ByteTag.TYPE) {
            return currentTag.c(lastKey).map(value -> value.equals(valueToMatch)).orElse(false);
        } else if (tagType == ShortTag.TYPE) {
            return currentTag.d(lastKey).map(value -> value.equals(valueToMatch)).orElse(false);
        }
        // Reached when the stored type is none of the six handled ones, for example a list at a
        // one-key path.
        return false;
    }
}
