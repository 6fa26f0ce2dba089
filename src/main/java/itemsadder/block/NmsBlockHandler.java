/*
 * Implements BlockBackend by reaching past Bukkit into the server's own block, chunk and NBT
 * classes. Most methods turn a Bukkit Block into a BlockPos and get server objects through
 * getLevelChunk or the CraftWorld handle, then read or write states directly. placeModelBlock
 * turns a block into a spawner whose spawn data is an invisible marker armor stand wearing the
 * custom model item, and caches the built tag on the placed model. matchesBlockEntityData later
 * saves that spawner and tests one value in it with matchesNbtPath. The other methods cover block
 * sounds, neighbour shape updates, scheduled block and fluid ticks, light blocks around a position
 * and registry names.
 */
package itemsadder.block;

import java.util.Iterator;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockPos.MutableBlockPos;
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
import net.minecraft.world.level.chunk.LevelChunk.EntityCreationType;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_21_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R2.CraftSound;
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R2.util.CraftMagicNumbers;
import org.jetbrains.annotations.NotNull;

/**
 * The only instance state is spawnerState, which is set once and then only read, so one handler
 * can serve every call.
 */
public class NmsBlockHandler implements BlockBackend {
   /**
    * Resolved once from Material.SPAWNER through CraftMagicNumbers and reused by every
    * placeModelBlock call instead of being looked up per placement.
    */
   BlockState spawnerState = CraftMagicNumbers.getBlock(Material.SPAWNER).m();
   /**
    * Fixes the order in which updateNeighborShapes visits the six faces around a block.
    */
   static final Direction[] NEIGHBOR_ORDER = new Direction[]{
      Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP
   };
   /**
    * Fixes the order in which setLightLevel visits the six faces; both of its branches use it, so
    * removal covers the same cells that placement filled.
    */
   static final Direction[] SPREAD_ORDER = new Direction[]{
      Direction.DOWN, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.UP, Direction.WEST
   };

   @Override
   public void placeModelBlock(Block block, PlacedCustomBlock customBlock) {
      // Without a placed model there is nothing to render, so the method logs and leaves the world
      // unchanged.
      if (customBlock.placedModel == null) {
         PluginLogger.error("Failed to place TILE block. Can't load placeable model obj.");
      } else {
         Location location = block.getLocation();
         BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
         LevelChunk chunk = getLevelChunk(block.getChunk());
         // Writes the spawner state straight into the chunk rather than going through the world,
         // then asks for its block entity with IMMEDIATE creation so the entity exists before the
         // spawner is configured.
         chunk.setBlockState(pos, this.spawnerState, false, false);
         // The cast assumes the block entity at pos is a spawner, which holds right after the
         // write above; any other type fails with ClassCastException.
         SpawnerBlockEntity blockEntity = (SpawnerBlockEntity)chunk.getBlockEntity(pos, EntityCreationType.IMMEDIATE);
         if (blockEntity == null) {
            PluginLogger.error("Failed to place TILE block, spawner is null: " + LocationFormatter.formatCoords(location));
         } else {
            CompoundTag tag;
            // A tag built on an earlier placement is stored on placedModel and reused, so the
            // fields below are filled in only once per placed model.
            if (customBlock.placedModel.getNbt() != null) {
               tag = (CompoundTag)customBlock.placedModel.getNbt();
            } else {
               tag = new CompoundTag();
               tag.putInt("RequiredPlayerRange", 0);
               tag.putInt("MaxNearbyEntities", 0);
               tag.putInt("MinSpawnDelay", 1337);
               tag.putInt("SpawnCount", 0);
               ListTag entries = new ListTag();
               CompoundTag spawnerEntry = new CompoundTag();
               CompoundTag placeholder = new CompoundTag();
               // The item id is "minecraft:" plus the lower-cased type, for example a type whose
               // toString is PAPER gives "minecraft:paper".
               spawnerEntry.putString("id", "minecraft:" + customBlock.getType().toString().toLowerCase());
               spawnerEntry.putByte("count", (byte)1);
               CompoundTag components = new CompoundTag();
               spawnerEntry.put("components", components);
               // custom_model_data picks which model the item shows; it sits under the components
               // compound that is attached to the item entry above.
               components.putInt("minecraft:custom_model_data", customBlock.getCustomModelData());
               // Armor slots are feet, legs, chest, head: the model item goes on the head
               entries.add(placeholder);
               entries.add(placeholder);
               entries.add(placeholder);
               entries.add(spawnerEntry);
               CompoundTag spawnData = new CompoundTag();
               CompoundTag entityTag = new CompoundTag();
               entityTag.putString("id", "minecraft:armor_stand");
               entityTag.putBoolean("Invisible", true);
               entityTag.putBoolean("NoBasePlate", true);
               entityTag.putBoolean("Marker", true);
               entityTag.put("ArmorItems", entries);
               // The armor stand compound goes under SpawnData.entity, which is the spawner's
               // spawn data.
               spawnData.put("entity", entityTag);
               tag.remove("SpawnPotentials");
               tag.put("SpawnData", spawnData);
               // Storing the tag here lets the next placement of the same model take the cached
               // branch above.
               customBlock.placedModel.setNbt(tag);
            }

            // Loads the tag into the spawner logic, using the block entity's level and the value
            // aB_() returns. setBlockEntity then puts the configured entity back into the chunk at
            // its position.
            blockEntity.getSpawner().load(blockEntity.getLevel(), blockEntity.aB_(), tag);
            chunk.setBlockEntity(blockEntity);
         }
      }
   }

   /**
    * Casts to CraftChunk and asks for the chunk at FULL status; a Chunk from another
    * implementation fails the cast.
    */
   public static LevelChunk getLevelChunk(Chunk chunk) {
      return (LevelChunk)((CraftChunk)chunk).getHandle(ChunkStatus.FULL);
   }

   @Override
   public Sound getBreakSound(Material material) {
      // AIR maps to null, so callers must handle a missing sound. Any other material is resolved
      // through CraftMagicNumbers to its server block, and the sound is converted back to a Bukkit
      // Sound by CraftSound. The four sound methods below follow the same pattern.
      return material == Material.AIR
         ? null
         : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getBreakSound());
   }

   @Override
   public Sound getPlaceSound(Material material) {
      return material == Material.AIR
         ? null
         : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getPlaceSound());
   }

   @Override
   public Sound getHitSound(Material material) {
      return material == Material.AIR
         ? null
         : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getHitSound());
   }

   @Override
   public Sound getStepSound(Material material) {
      return material == Material.AIR
         ? null
         : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getStepSound());
   }

   @Override
   public Sound getFallSound(Material material) {
      return material == Material.AIR
         ? null
         : CraftSound.minecraftToBukkit(CraftMagicNumbers.getBlock(material).m().A().getFallSound());
   }

   @Override
   public void updateNeighborShapes(Block block) {
      LevelChunk chunk = getLevelChunk(block.getChunk());
      BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
      BlockState blockState = chunk.getBlockState(pos);
      MutableBlockPos neighborPos = new MutableBlockPos();
      // One accessor and one MutableBlockPos are reused for all six faces, so the loop allocates
      // no positions.
      LevelAccessor accessor = chunk.H();
      Direction[] directions = NEIGHBOR_ORDER;
      int count = directions.length;

      for(int i = 0; i < count; ++i) {
         Direction direction = directions[i];
         neighborPos.setWithOffset(pos, direction);
         BlockState neighborState = accessor.getBlockState(neighborPos);
         Material neighborMaterial = CraftMagicNumbers.getMaterial(neighborState.getBlock());
         // Chorus plants and the three mushroom block kinds are skipped, so their shapes are left
         // as they are.
         if (neighborMaterial != Material.CHORUS_PLANT
            && neighborMaterial != Material.MUSHROOM_STEM
            && neighborMaterial != Material.BROWN_MUSHROOM_BLOCK
            && neighborMaterial != Material.RED_MUSHROOM_BLOCK) {
            // The neighbour's new state comes from a(...), given the direction pointing back at
            // the source block, the source position and its current state. updateOrDestroy then
            // applies that result at the neighbour position.
            net.minecraft.world.level.block.Block.updateOrDestroy(
               neighborState,
               neighborState.a(
                  chunk.level,
                  chunk.level,
                  neighborPos,
                  direction.getOpposite(),
                  pos,
                  blockState,
                  chunk.level.A
               ),
               accessor,
               neighborPos,
               0,
               512
            );
         }
      }
   }

   @Override
   public void scheduleBlockTick(Block block) {
      LevelChunk chunk = getLevelChunk(block.getChunk());
      CraftWorld craftWorld = ((CraftChunk)block.getChunk()).getCraftWorld();
      LevelAccessor handle = craftWorld.getHandle();
      BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
      // Schedules a tick for whatever block currently sits at the position, two ticks from now.
      handle.scheduleTick(pos, chunk.getBlockState(pos).getBlock(), 2);
   }

   @Override
   public void setObserverPowered(Block block, boolean powered) {
      LevelChunk chunk = getLevelChunk(block.getChunk());
      BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
      chunk.getBlockState(pos).trySetValue(ObserverBlock.POWERED, powered);
   }

   @Override
   public boolean scheduleFluidTicks(Block block) {
      // Looks only at neighbours in the flow directions and never at the block's own cell. Each
      // neighbour that holds fluid gets a tick after that fluid's own delay.
      ServerLevel handle = ((CraftWorld)block.getWorld()).getHandle();
      BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
      boolean scheduled = false;
      Iterator iterator = LiquidBlock.POSSIBLE_FLOW_DIRECTIONS.iterator();

      while(iterator.hasNext()) {
         Direction direction = (Direction)iterator.next();
         BlockPos relative = pos.relative(direction);
         FluidState fluidState = handle.getFluidState(relative);
         if (!fluidState.isEmpty()) {
            Fluid type = fluidState.getType();
            handle.scheduleTick(relative, type, type.getTickDelay(handle));
            scheduled = true;
         }
      }

      // True if at least one neighbour held fluid. False means nothing was scheduled.
      return scheduled;
   }

   @Override
   public void setLightLevel(Block block, int level) {
      CraftWorld craftWorld = (CraftWorld)block.getWorld();
      ServerLevel handle = craftWorld.getHandle();
      BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
      Direction[] directions;
      int count;
      int i;
      Direction direction;
      BlockPos spreadPos;
      BlockState relativeState;
      // A level of zero or below clears light blocks instead of placing them, so negative values
      // act like zero.
      if (level <= 0) {
         directions = SPREAD_ORDER;
         count = directions.length;

         for(i = 0; i < count; ++i) {
            direction = directions[i];
            spreadPos = pos.relative(direction);
            relativeState = handle.getBlockState(spreadPos);
            // Only positions that satisfy l() or already hold a light block are changed, so
            // other neighbouring blocks are never replaced.
            if (relativeState.l() || relativeState.getBlock() == Blocks.LIGHT) {
               handle.removeBlock(spreadPos, false);
            }
         }
      } else {
         // Levels above 15 are clamped, so 20 becomes a level-15 light block. The same state is
         // written to every qualifying neighbour.
         BlockState lightState = ((BlockState)Blocks.LIGHT.m()).trySetValue(LightBlock.LEVEL, Math.min(level, 15));
         directions = SPREAD_ORDER;
         count = directions.length;

         for(i = 0; i < count; ++i) {
            direction = directions[i];
            spreadPos = pos.relative(direction);
            relativeState = handle.getBlockState(spreadPos);
            // Uses the same test as the removal branch, so an existing light block is overwritten
            // with the new level instead of being skipped.
            if (relativeState.l() || relativeState.getBlock() == Blocks.LIGHT) {
               handle.setBlock(spreadPos, lightState, 2, 0);
            }
         }
      }
   }

   @Override
   public boolean matchesBlockEntityData(Block block, NbtValueMatch nbtMatch) {
      Location location = block.getLocation();
      CraftWorld craftWorld = (CraftWorld)block.getWorld();
      ServerLevel handle = craftWorld.getHandle();
      BlockPos pos = new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ());
      LevelChunk chunk = getLevelChunk(block.getChunk());
      // Block entities that are not spawners fail the cast; a missing entity simply means no
      // match.
      SpawnerBlockEntity tile = (SpawnerBlockEntity)chunk.getBlockEntity(pos, EntityCreationType.IMMEDIATE);
      if (tile == null) {
         return false;
      } else {
         // Saves the spawner with full metadata, using the lookup K_() returns, so the whole saved
         // compound can be searched by path.
         CompoundTag nbt = tile.saveWithFullMetadata(handle.K_());
         return matchesNbtPath(nbt, nbtMatch);
      }
   }

   @Override
   public String getRegisteredBlockName(@NotNull Block block) {
      // AIR is answered without touching the world; every other block is read from the
      // CraftBlock's handle and named through the block registry, for example "minecraft:stone".
      if (block.getType() == Material.AIR) {
         return "minecraft:air";
      } else {
         Location location = block.getLocation();
         CraftBlock craftBlock = (CraftBlock)block;
         BlockState blockState = craftBlock.getHandle().getBlockState(new BlockPos(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
         net.minecraft.world.level.block.Block nmsBlock = blockState.getBlock();
         return BuiltInRegistries.BLOCK.wrapAsHolder(nmsBlock).getRegisteredName();
      }
   }

   /**
    * Walks a key path through nested compounds and compares the value at its end with the expected
    * value. path must have at least one element, or path[0] throws. The comparison uses boxed
    * equals, so compareValue must be the same Java wrapper class as the tag: an expected Long 5
    * never equals an int tag holding 5.
    */
   public static boolean matchesNbtPath(CompoundTag parent, NbtValueMatch value) {
      NbtValueType valueType = value.getValueType();
      TagType type;
      // Maps the requested value type to the tag type that the value at the end of the path must
      // have. Any other value type throws instead of returning false.
      switch(valueType) {
         case Double:
            type = DoubleTag.TYPE;
            break;
         case String:
            type = StringTag.TYPE;
            break;
         case Int:
            type = IntTag.TYPE;
            break;
         case Byte:
            type = ByteTag.TYPE;
            break;
         case Short:
            type = ShortTag.TYPE;
            break;
         case Float:
            type = FloatTag.TYPE;
            break;
         default:
            throw new RuntimeException("Unknown NBT type: " + valueType);
      }

      TagType finalType = type;
      String[] path = value.getPath();
      Object compareValue = value.getValue();
      Tag currentTag = parent.get(path[0]);
      if (currentTag == null) {
         return false;
      } else {
         TagType tagType = currentTag.getType();
         // A non-compound value at the first key cannot be descended into, so any longer path
         // fails there.
         if (tagType != CompoundTag.TYPE && path.length > 1) {
            return false;
         }
         // Example: the path SpawnData, entity, id steps into SpawnData, then into entity, then
         // reads id there and requires it to be a string tag when a String is expected.
         if (tagType == CompoundTag.TYPE) {
            parent = parent.getCompound(path[0]);

            for(int i = 1; i < path.length - 1; ++i) {
               // A missing intermediate key fails the match instead of descending into an empty
               // compound.
               if (!parent.contains(path[i])) {
                  return false;
               }

               parent = parent.getCompound(path[i]);
            }

            Tag last = parent.get(path[path.length - 1]);
            if (last == null) {
               return false;
            }

            tagType = last.getType();
            if (tagType != finalType) {
               return false;
            }
         }

         // Picks the getter that matches the found tag type and compares the value read under the
         // last key. A tag of any other type never matches.
         if (tagType == StringTag.TYPE) {
            return parent.getString(path[path.length - 1]).equals(compareValue);
         } else if (tagType == IntTag.TYPE) {
            return Objects.equals(parent.getInt(path[path.length - 1]), compareValue);
         } else if (tagType == DoubleTag.TYPE) {
            return Objects.equals(parent.getDouble(path[path.length - 1]), compareValue);
         } else if (tagType == FloatTag.TYPE) {
            return Objects.equals(parent.getFloat(path[path.length - 1]), compareValue);
         } else if (tagType == ByteTag.TYPE) {
            return Objects.equals(parent.getByte(path[path.length - 1]), compareValue);
         } else {
            return tagType == ShortTag.TYPE
               ? Objects.equals(parent.getShort(path[path.length - 1]), compareValue)
               : false;
         }
      }
   }
}
