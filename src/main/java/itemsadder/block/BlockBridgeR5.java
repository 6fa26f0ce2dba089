/*
 * Bridges Bukkit blocks, chunks and materials to the server's internal classes by casting to
 * CraftWorld, CraftBlock and CraftChunk and querying their handles. Note playback runs
 * playNoteBlock → getNoteResult → playNoteResult → buildNoteResult. The instrument comes from the
 * block below or an explicit id. buildNoteResult resolves pitch, sound and the reported
 * instrument, and lets a block above take over. playNoteResult then spawns the particle and plays
 * the sound. getMaterialId memoizes item ids in cache, and reset edits the MINEABLE_WITH_SHOVEL
 * tag by reflection before pushing tags to online players.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.ClientboundUpdateTagsPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagNetworkSerialization;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R5.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.jetbrains.annotations.Nullable;

public class BlockBridgeR5 implements NmsBlockAccess {
   @Override
   @Deprecated
   public Class getTargetClass() {
      return MapColor.class;
   }

   @Override
   @Deprecated
   public boolean hasBlockType(org.bukkit.block.Block block, BlockType blockType) {
      // Always throws, so a caller reaching this bridge through hasBlockType gets a
      // RuntimeException instead of an answer.
      throw new RuntimeException("Not supported on 1.20");
   }

   @Override
   public boolean isSupportingBlock(org.bukkit.block.Block block) {
      // True when the level reports rain at this exact block position.
      return ((CraftWorld)block.getWorld()).getHandle().isRainingAt(new BlockPos(block.getX(), block.getY(), block.getZ()));
   }

   @Override
   public boolean isSolidMaterial(Material material) {
      // True when the material's block implements EntityBlock, meaning it can carry a block
      // entity.
      return CraftMagicNumbers.getBlock(material) instanceof EntityBlock;
   }

   @Override
   public boolean isBottomSupported(org.bukkit.block.Block block) {
      ServerLevel nms = ((CraftWorld)block.getWorld()).getHandle();
      // Chunk coordinates come from an arithmetic shift by 4, so x = 33 gives chunk 2 and x = -1
      // gives chunk -1. The state read is the block's own position, not the one below it.
      return nms.getChunk(block.getX() >> 4, block.getZ() >> 4).getBlockState(new BlockPos(block.getX(), block.getY(), block.getZ())).getBlock() instanceof EntityBlock;
   }

   @Override
   public boolean isTopSupported(org.bukkit.block.Block block) {
      return ((CraftBlock)block).getNMS().canBeReplaced();
   }

   @Override
   public boolean isReplaceable(org.bukkit.block.Block block) {
      return ((CraftBlock)block).getNMS().liquid();
   }

   @Override
   public boolean isFlammable(org.bukkit.block.Block block) {
      // Looks one block down and is true only when that block is air.
      return ((CraftBlock)block.getRelative(BlockFace.DOWN)).getNMS().isAir();
   }

   @Override
   public int getHeight(Chunk chunk, int x, int z, HeightMap heightMap) {
      // The HeightMap is converted first, so an unmapped constant throws before the chunk is
      // touched. x and z are passed through unchanged.
      return getLevelChunk(chunk).getHeight(toNmsHeightmapType(heightMap), x, z);
   }

   public static LevelChunk getLevelChunk(Chunk chunk) {
      // Requests the CraftChunk handle at FULL status and casts it to LevelChunk for the height
      // lookup.
      return (LevelChunk)((CraftChunk)chunk).getHandle(ChunkStatus.FULL);
   }

   public Heightmap.Types toNmsHeightmapType(HeightMap heightMap) {
      return switch (heightMap) {
         case MOTION_BLOCKING -> Heightmap.Types.MOTION_BLOCKING;
         case MOTION_BLOCKING_NO_LEAVES -> Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
         case OCEAN_FLOOR -> Heightmap.Types.OCEAN_FLOOR;
         case OCEAN_FLOOR_WG -> Heightmap.Types.OCEAN_FLOOR_WG;
         case WORLD_SURFACE -> Heightmap.Types.WORLD_SURFACE;
         case WORLD_SURFACE_WG -> Heightmap.Types.WORLD_SURFACE_WG;
         // Any Bukkit HeightMap constant not listed above throws EnumConstantNotPresentException
         // carrying its name.
         default -> throw new EnumConstantNotPresentException(Heightmap.Types.class, heightMap.name());
      };
   }

   @Override
   public void init(BlockHelper source) {
   }

   @Override
   public int getMaterialId(Material material) {
      // cache is checked first. Only on a miss is the id computed from the material's item and
      // stored, so later calls for the same material are served from the map.
      Integer id = (Integer)cache.get(material);
      if (id == null) {
         id = Item.getId(CraftMagicNumbers.getItem(material));
         cache.put(material, id);
      }

      return id;
   }

   @Override
   public Instrument getInstrument(org.bukkit.block.Block noteBlock) {
      return BlockHelper.getInstrument((byte)((CraftBlock)noteBlock).getNMS().E().ordinal());
   }

   @Override
   @Nullable
   public NoteInfo playNoteBlock(org.bukkit.block.Block noteBlock) {
      // The instrument is taken from the block below, and the note is both built and played.
      return this.getNoteResult(((CraftBlock)noteBlock).getNMS(), ((CraftWorld)noteBlock.getWorld()).getHandle(), new BlockPos(noteBlock.getX(), noteBlock.getY(), noteBlock.getZ()));
   }

   @Override
   @Nullable
   public NoteInfo getNoteInfo(org.bukkit.block.Block noteBlock, byte instrumentId) {
      // Uses the caller's instrumentId instead of the block below. Particles and sound still
      // happen, because the call goes through playNoteResult.
      return this.playNoteResult(instrumentId, ((CraftBlock)noteBlock).getNMS(), ((CraftWorld)noteBlock.getWorld()).getHandle(), new BlockPos(noteBlock.getX(), noteBlock.getY(), noteBlock.getZ()));
   }

   @Override
   public Instrument getInstrumentBelow(org.bukkit.block.Block noteBlock) {
      BlockState nmsBlockState = ((CraftBlock)noteBlock).getNMS();
      ServerLevel nmsWorld = ((CraftWorld)noteBlock.getWorld()).getHandle();
      BlockPos nmsBlockPos = new BlockPos(noteBlock.getX(), noteBlock.getY(), noteBlock.getZ());
      // Only builds the result, with no particle or sound, starting from the block-below
      // instrument. When the block above works above note blocks, the instrument returned is that
      // block's.
      NoteInfo noteResult = this.buildNoteResult((byte)nmsWorld.getBlockState(nmsBlockPos.below()).E().ordinal(), nmsBlockState, nmsWorld, nmsBlockPos);
      return noteResult == null ? Instrument.PIANO : noteResult.instrument;
   }

   /**
    * Fixed-size list of 14 plant materials; isInteractable does a linear contains over it.
    */
   List plantMaterials = Arrays.asList(Material.SHORT_GRASS, Material.FERN, Material.DEAD_BUSH, Material.VINE, Material.GLOW_LICHEN, Material.SUNFLOWER, Material.LILAC, Material.ROSE_BUSH, Material.PEONY, Material.TALL_GRASS, Material.LARGE_FERN, Material.HANGING_ROOTS, Material.PITCHER_PLANT, Material.SEAGRASS);

   @Override
   public boolean isInteractable(Material material) {
      return this.plantMaterials.contains(material);
   }

   @Nullable
   public NoteInfo getNoteResult(BlockState blockState, ServerLevel serverLevel, BlockPos blockPos) {
      // The block below picks the instrument, and its ordinal is narrowed to the byte id that
      // playNoteResult expects.
      NoteBlockInstrument previousBlockInstrument = serverLevel.getBlockState(blockPos.below()).E();
      NoteInfo nr = this.playNoteResult((byte)previousBlockInstrument.ordinal(), blockState, serverLevel, blockPos);
      return nr;
   }

   public NoteInfo playNoteResult(byte instrumentId, BlockState blockState, ServerLevel serverLevel, BlockPos blockPos) {
      NoteInfo nr = this.buildNoteResult(instrumentId, blockState, serverLevel, blockPos);
      if (nr.enabled) {
         // Spawns one particle with zero spread, 0.5 in on x and z and 1.2 up. The last argument
         // is note / 24, so note 12 gives 0.5 and note 24 gives 1.0. The particle appears only
         // when buildNoteResult marked the result enabled.
         serverLevel.sendParticles(ParticleTypes.NOTE, (double)blockPos.getX() + (double)0.5F, (double)blockPos.getY() + 1.2, (double)blockPos.getZ() + (double)0.5F, 1, (double)0.0F, (double)0.0F, (double)0.0F, (double)nr.note / (double)24.0F);
      }

      // Pitch comes from nr.pitch, which buildNoteResult sets from the note, and the seed is
      // drawn from the level's own random source.
      serverLevel.a((Player)null, (double)blockPos.getX() + (double)0.5F, (double)blockPos.getY() + (double)0.5F, (double)blockPos.getZ() + (double)0.5F, (Holder)nr.data, SoundSource.RECORDS, 3.0F, nr.pitch, serverLevel.A.nextLong());
      return nr;
   }

   public NoteInfo buildNoteResult(byte instrumentId, BlockState blockState, Level level, BlockPos blockPos) {
      // The block above, not below, is read here, and it decides further down whether it overrides
      // the chosen instrument.
      NoteBlockInstrument previousBlockInstrument = level.getBlockState(blockPos.above()).E();
      // instrumentId must be a valid NoteBlockInstrument ordinal, otherwise
      // ArrayIndexOutOfBoundsException is thrown.
      NoteBlockInstrument currentBlockInstrument = NoteBlockInstrument.values()[instrumentId];
      int note = (Integer)blockState.getValue(NoteBlock.NOTE);
      // Tunable instruments turn the note into a pitch with NoteBlock.getPitchFromNote, and others
      // use 1.0. The value ends up in nr.pitch.
      float volume = currentBlockInstrument.isTunable() ? NoteBlock.getPitchFromNote(note) : (float)1.0F;
      Holder soundEvent = null;
      NoteInfo nr = new NoteInfo();
      nr.note = (byte)note;
      nr.pitch = volume;
      // A block above that works above note blocks (e.g. a head) overrides the instrument
      if (previousBlockInstrument.worksAboveNoteBlock()) {
         ResourceLocation resourceLocation = getSkullNoteSound(level, blockPos);
         // The skull's sound wins only when the instrument allows a custom sound and a location
         // exists. label then holds that location's string form.
         if (previousBlockInstrument.hasCustomSound() && resourceLocation != null) {
            soundEvent = Holder.direct(SoundEvent.createVariableRangeEvent(resourceLocation));
            nr.label = resourceLocation.toString();
         } else {
            soundEvent = previousBlockInstrument.getSoundEvent();
         }

         // On this path enabled is not set, so playNoteResult skips the note particle.
         nr.instrument = BlockHelper.getInstrument((byte)previousBlockInstrument.ordinal());
      } else {
         soundEvent = currentBlockInstrument.getSoundEvent();
         nr.instrument = BlockHelper.getInstrument((byte)currentBlockInstrument.ordinal());
         // Only this regular path sets enabled, which is what gates the particle in
         // playNoteResult.
         nr.enabled = true;
      }

      nr.data = soundEvent;
      return nr;
   }

   @Nullable
   private static ResourceLocation getSkullNoteSound(Level level, BlockPos blockPos) {
      // Checks the block entity one above the note block; anything but a skull yields null.
      BlockEntity entity = level.getBlockEntity(blockPos.above());
      return entity instanceof SkullBlockEntity skullBlockEntity ? skullBlockEntity.getNoteBlockSound() : null;
   }

   // Removes a fixed set of blocks from the tag and resends the tags to online players
   @Override
   public void reset() {
      MinecraftServer server = MinecraftServer.getServer();
      PlayerList playerList = server.ag();
      // Looks up the MINEABLE_WITH_SHOVEL named set in the server's registry access. The get() on
      // the next line throws NoSuchElementException if it is absent.
      Optional<? extends HolderSet.Named<net.minecraft.world.level.block.Block>> mineableWithShovelHolderSet = server.bb().compositeAccess().f(BlockTags.MINEABLE_WITH_SHOVEL.registry()).a(BlockTags.MINEABLE_WITH_SHOVEL);
      HolderSet.Named<net.minecraft.world.level.block.Block> blocks = (HolderSet.Named)mineableWithShovelHolderSet.get();
      // Reads, by reflection, the first List-typed field of HolderSet.Named on this set, treated
      // here as the tag's block holders.
      List<Holder<net.minecraft.world.level.block.Block>> list = (List)ReflectionUtil.readFieldByType(HolderSet.Named.class, List.class, blocks, 0);
      // Filtering works on an ArrayList copy that is written back afterwards, so the list object
      // read above is not modified.
      List<Holder<net.minecraft.world.level.block.Block>> newList = new ArrayList(list);
      newList.removeIf((holder) -> {
         net.minecraft.world.level.block.Block block = (net.minecraft.world.level.block.Block)holder.value();
         // Drops every holder whose block equals one of these five blocks. Remaining entries keep
         // their order.
         return block.equals(Blocks.PURPLE_SHULKER_BOX) || block.equals(Blocks.PINK_BED) || block.equals(Blocks.MYCELIUM) || block.equals(Blocks.LILY_PAD) || block.equals(Blocks.NETHER_BRICKS);
      });

      try {
         // Puts the filtered copy into that same List field. An access failure becomes a
         // RuntimeException, thrown before any packet is sent.
         ReflectionUtil.setFieldByType(HolderSet.Named.class, List.class, blocks, newList);
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e);
      }

      if (!playerList.players.isEmpty()) {
         // One packet serializes the server's current tags, including the filtered one. The same
         // instance is sent to every online player, and none is built when nobody is online.
         ClientboundUpdateTagsPacket packet = new ClientboundUpdateTagsPacket(TagNetworkSerialization.serializeTagsToNetwork(server.bb()));

         for(ServerPlayer player : playerList.players) {
            player.g.send(packet);
         }
      }

   }
}
