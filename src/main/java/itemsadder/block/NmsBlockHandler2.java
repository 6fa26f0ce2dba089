/*
 * Implements the block backend directly on the server's internal world, chunk and NBT types, with
 * each Bukkit block first turned into a BlockPos and its LevelChunk. placeModelBlock turns a block
 * into a spawner whose spawn data shows an invisible armor stand carrying the model item, and it
 * caches that NBT on the placed model for later placements. Other methods read block sound groups
 * and registry names, push shape updates and ticks to neighbours, and place or remove light blocks
 * around a position. matchesBlockEntityData and matchesNbtValue compare one value at a key path in
 * a block entity's saved NBT.
 */
package itemsadder.block;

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
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.ObserverBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R4.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R4.CraftSound;
import org.bukkit.craftbukkit.v1_21_R4.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R4.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R4.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

public class NmsBlockHandler2 implements BlockBackend {

    /**
     * Built once per handler instance from the spawner block through m(), and reused by every
     * placeModelBlock call.
     */
    BlockState spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();

    /**
     * The six neighbours visited by updateNeighborShapes, in this order; each is updated
     * independently, so the order only decides which neighbour is handled first.
     */
    static final Direction[] neighborDirections = new Direction[]{
            Direction.WEST,
            Direction.EAST,
            Direction.NORTH,
            Direction.SOUTH,
            Direction.DOWN,
            Direction.UP
    };
    /**
     * The six positions that setLightLevel fills with, or clears of, light blocks.
     */
    static final Direction[] adjacentDirections = new Direction[]{
            Direction.DOWN,
            Direction.EAST,
            Direction.NORTH,
            Direction.SOUTH,
            Direction.UP,
            Direction.WEST
    };

    @Override
    public void placeModelBlock(Block bukkitBlock, PlacedCustomBlock customBlockItem) {
        // Without a placed model there is no NBT to load and none to cache, so nothing is written
        // to the world.
        if (customBlockItem.placedModel == null) {
            PluginLogger.error("Failed to place TILE block. Can't load placeable model obj.");
            return;
        }
        Location bukkitLoc = bukkitBlock.getLocation();
        BlockPos pos = new BlockPos(bukkitLoc.getBlockX(), bukkitLoc.getBlockY(), bukkitLoc.getBlockZ());
        LevelChunk chunk = getLevelChunk(bukkitBlock.getChunk());
        // The spawner state is written first so that the IMMEDIATE lookup on the next line finds a
        // spawner at pos; the cast assumes a SpawnerBlockEntity results.
        chunk.a(pos, spawnerState, 0);
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) chunk.getBlockEntity(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (spawner == null) {
            PluginLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.formatCoords(bukkitLoc));
            return;
        }

        CompoundTag spawnerData;
        // Data built once below is stored through setNbt, so later placements of the same model
        // reuse it rather than building it again.
        if (customBlockItem.placedModel.getNbt() != null) {
            spawnerData = (CompoundTag) customBlockItem.placedModel.getNbt();
        } else {
            spawnerData = new CompoundTag();
            // Fixed spawner settings for generated data: player range, nearby-entity cap and spawn
            // count are all 0, and MinSpawnDelay is set to 1337.
            spawnerData.putInt("RequiredPlayerRange", 0);
            spawnerData.putInt("MaxNearbyEntities", 0);
            spawnerData.putInt("MinSpawnDelay", 1337);
            spawnerData.putInt("SpawnCount", 0);

            // Armor items: three empty entries, then the model item
            ListTag items = new ListTag();
            // The same empty compound is added three times, so the model item always ends up as
            // the fourth ArmorItems entry.
            CompoundTag emptyItem = new CompoundTag();
            CompoundTag item = new CompoundTag();
            // The item id comes from the type's name in lower case; for example, a type printing
            // as PAPER gives "minecraft:paper".
            item.putString("id", "minecraft:" + customBlockItem.getType().toString().toLowerCase());
            item.putByte("count", (byte) 1);
            CompoundTag tag = new CompoundTag();
            item.put("components", tag);
            // The custom model data goes inside the item's components compound, which is attached
            // to the item before it is filled.
            tag.putInt("minecraft:custom_model_data", customBlockItem.getCustomModelData());

            items.add(emptyItem);
            items.add(emptyItem);
            items.add(emptyItem);
            items.add(item);

            // Spawn data holding the displayed entity
            CompoundTag entityData = new CompoundTag();
            CompoundTag tiledEntity = new CompoundTag();

            // Set id of spawned entity
            tiledEntity.putString("id", "minecraft:armor_stand");

            // Crucial entity data
            tiledEntity.putBoolean("Invisible", true);
            // Together with Invisible, these flags leave only the worn model item visible on the
            // spawned armor stand.
            tiledEntity.putBoolean("NoBasePlate", true);
            tiledEntity.putBoolean("Marker", true);

            // Set item
            tiledEntity.put("ArmorItems", items);

            entityData.put("entity", tiledEntity);
            // SpawnPotentials is removed so that SpawnData, set next, is the only spawn entry in
            // the generated data.
            spawnerData.remove("SpawnPotentials");
            spawnerData.put("SpawnData", entityData);
            customBlockItem.placedModel.setNbt(spawnerData);
        }

        // Both cached and newly built data are loaded into the spawner here; the block entity is
        // then set back into the chunk.
        spawner.getSpawner().load(spawner.getLevel(), spawner.ax_(), spawnerData);

        chunk.setBlockEntity(spawner);
    }

    public static LevelChunk getLevelChunk(Chunk bukkitChunk) {
        // Requesting the FULL status handle is what makes the cast to LevelChunk hold.
        ChunkAccess chunk = ((CraftChunk) bukkitChunk).getHandle(ChunkStatus.FULL);
        return (LevelChunk) chunk;
    }

    @Override
    public Sound getBreakSound(Material material) {
        // AIR returns null rather than a sound; every other material has its sound group read
        // through m().A(). The four getters below follow the same pattern and differ only in which
        // sound of the group they return.
        if (material == Material.AIR) return null;
        SoundType group = CraftMagicNumbers.getBlock(material).m().A();
        return CraftSound.minecraftToBukkit(group.getBreakSound());
    }

    @Override
    public Sound getPlaceSound(Material material) {
        if (material == Material.AIR) return null;
        SoundType group = CraftMagicNumbers.getBlock(material).m().A();
        return CraftSound.minecraftToBukkit(group.getPlaceSound());
    }

    @Override
    public Sound getHitSound(Material material) {
        if (material == Material.AIR) return null;
        SoundType group = CraftMagicNumbers.getBlock(material).m().A();
        return CraftSound.minecraftToBukkit(group.getHitSound());
    }

    @Override
    public Sound getStepSound(Material material) {
        if (material == Material.AIR) return null;
        SoundType group = CraftMagicNumbers.getBlock(material).m().A();
        return CraftSound.minecraftToBukkit(group.getStepSound());
    }

    @Override
    public Sound getFallSound(Material material) {
        if (material == Material.AIR) return null;
        SoundType group = CraftMagicNumbers.getBlock(material).m().A();
        return CraftSound.minecraftToBukkit(group.getFallSound());
    }

    @Override
    public void updateNeighborShapes(Block block) {
        LevelChunk levelChunk = getLevelChunk(block.getChunk());

        BlockPos bp = new BlockPos(block.getX(), block.getY(), block.getZ());

        BlockState blockData = levelChunk.getBlockState(bp);
        BlockPos.MutableBlockPos blockPos = new BlockPos.MutableBlockPos();
        LevelAccessor world = levelChunk.H();

        // blockPos is mutable and is reset for each direction, so each pass reads a different
        // neighbour without allocating a new position.
        for (Direction direction : neighborDirections) {
            blockPos.setWithOffset(bp, direction);
            BlockState data = world.getBlockState(blockPos);
            Material type = CraftMagicNumbers.getMaterial(data.getBlock());

            // Chorus plants and the three mushroom block types are left alone; every other
            // neighbour is recomputed.
            if (type != Material.CHORUS_PLANT &&
                    type != Material.MUSHROOM_STEM &&
                    type != Material.BROWN_MUSHROOM_BLOCK &&
                    type != Material.RED_MUSHROOM_BLOCK) {

                // The neighbour gets a new state through a(...), which is passed the direction
                // back toward the changed block, its position bp and its current state blockData.
                BlockState newData = data.a(levelChunk.level, levelChunk.level, blockPos, direction.getOpposite(), bp, blockData, levelChunk.level.A);

                // updateOrDestroy is given the old and new neighbour states, with flag 0 and 512
                // as its final argument.
                net.minecraft.world.level.block.Block.updateOrDestroy(data, newData, world, blockPos, 0, 512);
            }
        }
    }

    @Override
    public void scheduleBlockTick(Block bukkitBlock) {
        LevelChunk chunk = getLevelChunk(bukkitBlock.getChunk());
        LevelAccessor level = ((CraftChunk) bukkitBlock.getChunk()).getCraftWorld().getHandle();

        BlockPos bp = new BlockPos(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        BlockState blockData = chunk.getBlockState(bp);

        // A tick is scheduled two ticks ahead for whatever block currently sits at the position.
        level.scheduleTick(bp, blockData.getBlock(), 2);
    }

    @Override
    public void setObserverPowered(Block bukkitBlock, boolean powered) {
        LevelChunk chunk = getLevelChunk(bukkitBlock.getChunk());
        BlockPos bp = new BlockPos(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        BlockState data = chunk.getBlockState(bp);
        data.trySetValue(ObserverBlock.POWERED, powered);
    }

    @Override
    public boolean scheduleFluidTicks(Block bukkitBlock) {
        ServerLevel worldServer = ((CraftWorld) bukkitBlock.getWorld()).getHandle();
        BlockPos bp = new BlockPos(bukkitBlock.getX(), bukkitBlock.getY(), bukkitBlock.getZ());
        boolean scheduledTick = false;
        // Only directions in POSSIBLE_FLOW_DIRECTIONS are checked, and each non-empty fluid there
        // gets a tick using its own fluid type's delay.
        for (Direction direction : LiquidBlock.POSSIBLE_FLOW_DIRECTIONS) {
            BlockPos relative = bp.relative(direction);
            FluidState fluidState = worldServer.getFluidState(relative);
            if (!fluidState.isEmpty()) {
                Fluid type = fluidState.getType();
                worldServer.scheduleTick(relative, type, type.getTickDelay(worldServer));
                scheduledTick = true;
            }
        }
        // This is true if at least one neighbouring fluid had a tick scheduled, and false if all
        // of them were empty.
        return scheduledTick;
    }

    @Override
    public void setLightLevel(Block block, int lightLevel) {
        ServerLevel worldServer = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos bp = new BlockPos(block.getX(), block.getY(), block.getZ());

        // Zero or a negative level clears light blocks around the position rather than placing
        // them.
        if (lightLevel <= 0) {
            for (Direction direction : adjacentDirections) {
                BlockPos relative = bp.relative(direction);
                BlockState state = worldServer.getBlockState(relative);
                // Only neighbours passing l() or already holding a light block are removed, so
                // other blocks are left in place.
                if (state.l() || state.getBlock() == Blocks.LIGHT) {
                    worldServer.removeBlock(relative, false);
                }
            }
        } else {
            // The level is capped at 15; for example, a request of 20 places light blocks of level
            // 15, while 7 places level 7.
            BlockState lightBlock = Blocks.LIGHT.m().trySetValue(LightBlock.LEVEL, Math.min(lightLevel, 15));
            for (Direction direction : adjacentDirections) {
                BlockPos relative = bp.relative(direction);
                BlockState state = worldServer.getBlockState(relative);
                // Only neighbours passing the state check, or already a light block, are replaced;
                // other blocks are never overwritten.
                if (state.l() || state.getBlock() == Blocks.LIGHT) {
                    worldServer.setBlock(relative, lightBlock, 2, 0);
                }
            }
        }
    }

    @Override
    public boolean matchesBlockEntityData(Block block, NbtValueMatch nbtValueMatch) {
        Location blockLocation = block.getLocation();

        ServerLevel serverLevel = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos condition = new BlockPos(blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ());

        net.minecraft.world.level.chunk.LevelChunk levelChunk = getLevelChunk(block.getChunk());
        // The block entity is cast to SpawnerBlockEntity; if there is none at the position, the
        // method answers false without checking the NBT.
        SpawnerBlockEntity blockEntity = (SpawnerBlockEntity) levelChunk.getBlockEntity(condition, net.minecraft.world.level.chunk.LevelChunk.EntityCreationType.IMMEDIATE);

        if (blockEntity == null) {
            return false;
        }

        // The full saved NBT, including metadata, is what the key path in nbtValueMatch is
        // resolved against.
        CompoundTag nbt = blockEntity.saveWithFullMetadata(serverLevel.J_());
        return matchesNbtValue(nbt, nbtValueMatch);
    }

    @Override
    public String getRegisteredBlockName(@NotNull Block bukkitBlock) {
        // AIR is answered directly with "minecraft:air"; any other block goes through the
        // registry.
        if (bukkitBlock.getType() == Material.AIR)
            return "minecraft:air";

        Location blockLocation = bukkitBlock.getLocation();
        LevelAccessor level = ((CraftBlock) bukkitBlock).getHandle();
        BlockPos condition = new BlockPos(blockLocation.getBlockX(), blockLocation.getBlockY(), blockLocation.getBlockZ());

        BlockState blockState = level.getBlockState(condition);
        net.minecraft.world.level.block.Block block = blockState.getBlock();

        // The name comes from the built-in block registry, for example "minecraft:stone" for a
        // stone block.
        Holder<net.minecraft.world.level.block.Block> holder = BuiltInRegistries.BLOCK.wrapAsHolder(block);
        return holder.getRegisteredName();
    }

    public static boolean matchesNbtValue(CompoundTag compoundTag, NbtValueMatch nbtValueMatch) {
        // The expected tag type follows from the value type; an unlisted value type throws instead
        // of returning false.
        NbtValueType valueType = nbtValueMatch.getValueType();
        TagType tagType;
        switch (valueType) {
            case String:
                tagType = StringTag.TYPE;
                break;
            case Int:
                tagType = IntTag.TYPE;
                break;
            case Double:
                tagType = DoubleTag.TYPE;
                break;
            case Float:
                tagType = FloatTag.TYPE;
                break;
            case Byte:
                tagType = ByteTag.TYPE;
                break;
            case Short:
                tagType = ShortTag.TYPE;
                break;
            default:
                throw new RuntimeException("Unknown NBT type: " + valueType);
        }
        String[] paths = nbtValueMatch.getPath();
        Object value = nbtValueMatch.getValue();
        // A missing first key means no match.
        Tag firstTag = compoundTag.a(paths[0]);
        if (firstTag == null) {
            return false;
        }

        TagType foundType = firstTag.getType();
        String lastKey = paths[paths.length - 1];

        // A path longer than one key needs a compound at its first key; otherwise the path cannot
        // be followed.
        if (foundType != CompoundTag.TYPE && paths.length > 1) {
            return false;
        }
        if (foundType == CompoundTag.TYPE) {
            // Walks the middle keys of the path; for example, with ["SpawnData","entity","id"] it
            // moves into SpawnData, then into entity, and reads id there, failing as soon as a
            // middle key yields no compound.
            compoundTag = compoundTag.m(paths[0]).get();
            for (int i = 1; i < paths.length - 1; i++) {
                if (compoundTag.m(paths[i]).isEmpty())
                    return false;
                compoundTag = compoundTag.m(paths[i]).get();
            }
            Tag valueTag = compoundTag.a(lastKey);
            if (valueTag == null)
                return false;

            // When the value sits inside compounds, its tag type must match the requested type
            // exactly, so an Int request does not match a Short tag.
            foundType = valueTag.getType();
            if (foundType != tagType) {
                return false;
            }
        }
        // equals compares boxed values, so the match value must have the same boxed type as the
        // tag; an Integer 5 matches an int tag holding 5, but a Long 5 does not.
        if (foundType == StringTag.TYPE) {
            return compoundTag.i(lastKey).map(s -> s.equals(value)).orElse(false);
        } else if (foundType == IntTag.TYPE) {
            return compoundTag.e(lastKey).map(i -> i.equals(value)).orElse(false);
        } else if (foundType == DoubleTag.TYPE) {
            return compoundTag.h(lastKey).map(d -> d.equals(value)).orElse(false);
        } else if (foundType == FloatTag.TYPE) {
            return compoundTag.g(lastKey).map(f -> f.equals(value)).orElse(false);
        } else if (foundType == ByteTag.TYPE) {
            return compoundTag.c(lastKey).map(b -> b.equals(value)).orElse(false);
        } else if (foundType == ShortTag.TYPE) {
            return compoundTag.d(lastKey).map(b -> b.equals(value)).orElse(false);
        }
        // A value tag of any type not listed above gives no match.
        return false;
    }

}
