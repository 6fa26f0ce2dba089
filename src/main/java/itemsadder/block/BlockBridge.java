/*
 * Carries plugin block work down to server chunk, block state and registry calls. A model block is
 * a spawner state written straight into the LevelChunk. Its block entity then gets spawner NBT,
 * either taken from the PlacedCustomBlock's model or built once and stored back on it. The other
 * overrides look up material sounds, refresh neighbor shapes, schedule block and fluid ticks,
 * place or clear light blocks, and test a spawner's saved NBT against a key path. Most methods
 * reach the chunk through getLevelChunk, and matchesBlockEntityData hands its NBT to the static
 * nbtPathMatches.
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
 * Bridges plugin block operations onto server internals: spawner-backed model blocks, sound
 * lookup, neighbor shape updates, scheduled ticks, light blocks and block entity NBT matching.
 */
public class BlockBridge implements BlockBackend {
    /**
     * Built once per instance from the spawner block and reused by every placeModelBlock call.
     */
    BlockState spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();

    @Override
    public void placeModelBlock(Block block, PlacedCustomBlock customBlockItem) {
        // A missing placedModel is logged, and the method returns before the world is touched.
        if(customBlockItem.placedModel == null) {
            PluginLogger.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }
        Location loc = block.getLocation();
        BlockPos pos = new BlockPos(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        LevelChunk nmsChunk = getLevelChunk(block.getChunk());
        // Runs with spawnerState before the block entity at the same position is requested below.
        nmsChunk.a(pos, spawnerState, 0);
        // IMMEDIATE creation is requested and the result is cast to SpawnerBlockEntity, so a block
        // entity of any other type at pos would throw ClassCastException.
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) nmsChunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);

        if (spawner == null) {
            PluginLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.formatCoords(loc));
            return;
        }

        CompoundTag spawnerTag;
        // NBT already stored on placedModel is reused as is. Otherwise it is built below and saved
        // back at the end of this branch, so later placements of the same model skip the build.
        if (customBlockItem.placedModel.getNbt() != null) {
            spawnerTag = (CompoundTag) customBlockItem.placedModel.getNbt();
        } else {
            spawnerTag = new CompoundTag();
            spawnerTag.putInt("RequiredPlayerRange", 0);    // Disable activation
            spawnerTag.putInt("MaxNearbyEntities", 0);      // Disable spawning
            spawnerTag.putInt("MinSpawnDelay", 1337);       // Disable spawning
            spawnerTag.putInt("SpawnCount", 0);             // Disable spawning

            ListTag itemListTag = new ListTag();
            CompoundTag item = new CompoundTag();
            CompoundTag blank = new CompoundTag();
            // The item id is the lowercased custom block type under the minecraft namespace, so a
            // type printing as PAPER gives minecraft:paper.
            item.putString("id", "minecraft:" + customBlockItem.getType().toString().toLowerCase());
            item.putByte("count", (byte) 1);
            CompoundTag components = new CompoundTag();
            item.put("components", components);
            components.putInt("minecraft:custom_model_data", customBlockItem.getCustomModelData());

            // One empty blank tag instance fills the first three entries and the model item is the
            // fourth, giving a four-entry ArmorItems list.
            itemListTag.add(blank);
            itemListTag.add(blank);
            itemListTag.add(blank);
            itemListTag.add(item);

            CompoundTag spawnData = new CompoundTag();
            CompoundTag entity = new CompoundTag();

            entity.putString("id", "minecraft:armor_stand");
            entity.putBoolean("Invisible", true);
            entity.putBoolean("NoBasePlate", true);
            entity.putBoolean("Marker", true);
            entity.put("ArmorItems", itemListTag);
            spawnData.put("entity", entity);

            spawnerTag.remove("SpawnPotentials");

            spawnerTag.put("SpawnData", spawnData);

            customBlockItem.placedModel.setNbt(spawnerTag);
        }

        // Whichever tag was chosen is wrapped with TagValueInput.createGlobal and passed to the
        // spawner together with its level. The block entity is then stored back into the chunk.
        ValueInput spawnerData = TagValueInput.createGlobal(new ProblemReporter.j(LogUtils.getLogger()), spawnerTag);
        spawner.getSpawner().a(spawner.getLevel(), spawner.aA_(), spawnerData);
        nmsChunk.setBlockEntity(spawner);
    }

    public static LevelChunk getLevelChunk(org.bukkit.Chunk chunk) {
        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    /**
     * Each of the five sound getters returns null for AIR, so callers must check for null. Any
     * other material is resolved to its server block, and the matching sound is converted to a
     * Bukkit Sound through CraftSound.
     */
    @Override
    public Sound getBreakSound(Material material) {
        if (material == Material.AIR)
            return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getBreakSound());
    }

    @Override
    public Sound getPlaceSound(Material material) {
        if (material == Material.AIR)
            return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getPlaceSound());
    }

    @Override
    public Sound getHitSound(Material material) {
        if (material == Material.AIR)
            return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getHitSound());
    }

    @Override
    public Sound getStepSound(Material material) {
        if (material == Material.AIR)
            return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getStepSound());
    }

    @Override
    public Sound getFallSound(Material material) {
        if (material == Material.AIR)
            return null;
        else
            return CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getFallSound());
    }

    /**
     * Order in which updateNeighborShapes visits the six neighbors.
     */
    static final Direction[] neighborDirections = new Direction[] {
            Direction.WEST, Direction.EAST,
            Direction.NORTH, Direction.SOUTH,
            Direction.DOWN, Direction.UP
    };

    @Override
    public void updateNeighborShapes(Block block) {
        LevelChunk chunk = getLevelChunk(block.getChunk());
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        BlockState here = chunk.getBlockState(pos);
        // One mutable position is reset for each direction instead of allocating six BlockPos
        // objects.
        BlockPos.MutableBlockPos mutableBlockPos = new BlockPos.MutableBlockPos();
        LevelAccessor levelAccessor = chunk.I();
        for (Direction dir : neighborDirections) {
            mutableBlockPos.setWithOffset(pos, dir);
            BlockState there = levelAccessor.getBlockState(mutableBlockPos);
            Material mat = CraftMagicNumbers.getMaterial(there.getBlock());
            // Chorus plants and the three mushroom block kinds are left as they are, so their
            // current state is never recomputed from this block.
            if (mat == Material.CHORUS_PLANT || mat == Material.MUSHROOM_STEM
                    || mat == Material.BROWN_MUSHROOM_BLOCK || mat == Material.RED_MUSHROOM_BLOCK)
                continue;
            // The neighbor's new state is computed from the face pointing back at pos
            // (dir.getOpposite()) and the changed block's state here. It is then applied through
            // updateOrDestroy.
            net.minecraft.world.level.block.Block.updateOrDestroy(there,
                    there.a(
                            chunk.level,
                            chunk.level,
                            mutableBlockPos,
                            dir.getOpposite(),
                            pos,
                            here,
                            chunk.level.A
                    ),
                    levelAccessor,
                    mutableBlockPos,
                    0,
                    512);
        }
    }

    @Override
    public void scheduleBlockTick(Block block) {
        LevelChunk chunk = getLevelChunk(block.getChunk());
        LevelAccessor accessor = ((CraftChunk) block.getChunk()).getCraftWorld().getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // The tick targets whatever block the chunk holds at pos at this moment, after a delay of
        // 2 ticks.
        accessor.scheduleTick(pos, chunk.getBlockState(pos).getBlock(), 2);
    }

    @Override
    public void setObserverPowered(Block block, boolean powered) {
        LevelChunk chunk = getLevelChunk(block.getChunk());
        chunk.getBlockState(new BlockPos(block.getX(), block.getY(), block.getZ()))
                .trySetValue(ObserverBlock.POWERED, powered);
    }

    @Override
    public boolean scheduleFluidTicks(Block block) {
        ServerLevel accessor = ((CraftWorld)block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(block.getX(), block.getY(), block.getZ());
        boolean scheduled = false;
        // Only neighbors in LiquidBlock.POSSIBLE_FLOW_DIRECTIONS that hold a fluid are scheduled,
        // each with its fluid's own tick delay. The result is true if at least one was scheduled
        // and false if every checked neighbor was empty.
        for (Direction direction : LiquidBlock.POSSIBLE_FLOW_DIRECTIONS) {
            BlockPos neighbor = blockPos.relative(direction);
            FluidState fluidState = accessor.getFluidState(neighbor);
            if (!fluidState.isEmpty()) {
                Fluid fluid = fluidState.getType();
                accessor.scheduleTick(neighbor, fluid, fluid.getTickDelay(accessor));
                scheduled = true;
            }
        }
        return scheduled;
    }

    /**
     * All six faces around the block that may hold a light block.
     */
    final static Direction[] lightDirections = new Direction[] {
            Direction.DOWN, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.UP, Direction.WEST
    };

    @Override
    public void setLightLevel(Block block, int lightLevel) {
        ServerLevel accessor = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());

        // A level of zero or below clears light blocks on every side instead of placing them.
        if (lightLevel <= 0) {
            for (Direction direction : lightDirections) {
                BlockPos relative = pos.relative(direction);
                BlockState blockState = accessor.getBlockState(relative);
                // Only sides whose state passes l() or that already hold a light block are
                // cleared. Any other block is left untouched.
                if (blockState.l() || blockState.getBlock() == Blocks.LIGHT)
                    accessor.removeBlock(relative, false);
            }
        } else {
            // Levels above 15 are capped, so 20 gives a level-15 light block while 7 stays 7. This
            // one state is then written to each qualifying side.
            BlockState light = Blocks.LIGHT.m()
                    .trySetValue(LightBlock.LEVEL, Math.min(lightLevel, 15));
            for (Direction direction : lightDirections) {
                BlockPos relative = pos.relative(direction);
                BlockState blockState = accessor.getBlockState(relative);
                if (blockState.l() || blockState.getBlock() == Blocks.LIGHT)
                    accessor.setBlock(relative, light, 2, 0);
            }
        }
    }

    @Override
    public boolean matchesBlockEntityData(Block block, NbtValueMatch nbtValueMatch) {
        Location location = block.getLocation();
        ServerLevel accessor = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        LevelChunk nmsChunk = getLevelChunk(block.getChunk());
        // A position with no block entity yields false, and a block entity of another type would
        // fail the cast.
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) nmsChunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (spawner == null)
            return false;

        // Paths given to nbtPathMatches are walked against this saved NBT with full metadata, so
        // they must follow its layout.
        CompoundTag nbt = spawner.saveWithFullMetadata(accessor.K_());
        return nbtPathMatches(nbt, nbtValueMatch);
    }

    @Override
    public String getRegisteredBlockName(@NotNull Block bukkitBlock) {
        // AIR answers without reading the world. Every other block is resolved from the state at
        // its own coordinates and named through the block registry, as in minecraft:stone.
        if (bukkitBlock.getType() == Material.AIR)
            return "minecraft:air";

        Location location = bukkitBlock.getLocation();
        net.minecraft.world.level.block.Block block = ((CraftBlock) bukkitBlock).getHandle()
                .getBlockState(new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ()))
                .getBlock();

        return BuiltInRegistries.BLOCK.wrapAsHolder(block).getRegisteredName();
    }

    /**
     * Walks the path through rootTag and compares the final value with the expected value. The
     * path needs at least one key, since path[0] is read before any check. For example, the path
     * SpawnData, entity, id with type String descends into SpawnData and then entity. It finds id
     * as a string tag and compares it with the expected value, such as minecraft:armor_stand for
     * NBT built by placeModelBlock.
     */
    public static boolean nbtPathMatches(CompoundTag rootTag, NbtValueMatch nbtValueMatch) {
        TagType expectedValueType;
        NbtValueType nbtType = nbtValueMatch.getValueType();

        // Each NbtValueType maps to the tag type the final value must have; any other type throws.
        switch (nbtType) {
            case String -> expectedValueType = StringTag.TYPE;
            case Int -> expectedValueType = IntTag.TYPE;
            case Double -> expectedValueType = DoubleTag.TYPE;
            case Float -> expectedValueType = FloatTag.TYPE;
            case Byte -> expectedValueType = ByteTag.TYPE;
            case Short -> expectedValueType = ShortTag.TYPE;
            default -> throw new RuntimeException("Unknown NBT type: " + nbtType);
        }

        String[] path = nbtValueMatch.getPath();
        Object expectedRoot = nbtValueMatch.getValue();

        Tag rootValue = rootTag.a(path[0]);

        // A missing first key fails the match.
        if (rootValue == null)
            return false;

        TagType valueType = rootValue.getType();
        String lastKey = path[path.length - 1];
        CompoundTag iterativeTag = rootTag;

        // A non-compound first value can only end a one-key path. In that case iterativeTag stays
        // rootTag, and the branch below is picked by the stored tag's own type.
        if (valueType != CompoundTag.TYPE && path.length > 1)
            return false;
        if (valueType == CompoundTag.TYPE) {
            iterativeTag = iterativeTag.m(path[0]).get();
            // Every key between the first and the last must come back non-empty as a nested
            // compound, otherwise the match fails.
            for (int i = 1; i < path.length - 1; i++) {
                if (iterativeTag.m(path[i]).isEmpty())
                    return false;

                iterativeTag = iterativeTag.m(path[i]).get();
            }

            Tag value = iterativeTag.a(lastKey);
            if (value == null)
                return false;

            valueType = value.getType();

            // The final value's tag type must equal the one chosen from the NbtValueType.
            if (valueType != expectedValueType)
                return false;
        }

        // Each branch compares the value it reads with the expected object through equals, and
        // falls back to false if the read comes back empty. A tag type outside these six returns
        // false.
        if (valueType == StringTag.TYPE) {
            return iterativeTag.i(lastKey).map(s -> s.equals(expectedRoot)).orElse(false);
        } else if (valueType == IntTag.TYPE) {
            return iterativeTag.e(lastKey).map(i -> i.equals(expectedRoot)).orElse(false);
        } else if (valueType == DoubleTag.TYPE) {
            return iterativeTag.h(lastKey).map(d -> d.equals(expectedRoot)).orElse(false);
        } else if (valueType == FloatTag.TYPE) {
            return iterativeTag.g(lastKey).map(f -> f.equals(expectedRoot)).orElse(false);
        } else if (valueType == ByteTag.TYPE) {
            return iterativeTag.c(lastKey).map(b -> b.equals(expectedRoot)).orElse(false);
        } else if (valueType == ShortTag.TYPE) {
            return iterativeTag.d(lastKey).map(s -> s.equals(expectedRoot)).orElse(false);
        }

        return false;
    }
}
