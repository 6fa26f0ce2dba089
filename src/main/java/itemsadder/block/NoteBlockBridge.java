/*
 * Bridges Bukkit blocks, chunks and materials to the server's internal world types, reading
 * internal block states and levels to answer block-property queries and to play note block sounds.
 * playNoteBlock and getNoteInfo both end in playNote, which gets a NoteInfo from createNoteInfo
 * and then sends a particle and a seeded sound. getMaterialId keeps results in a cache that
 * persists across calls. reset rewrites the axe-mineable block tag in place and then pushes the
 * updated tags to every online player.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.NoteBlock;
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
import org.bukkit.craftbukkit.CraftChunk;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.craftbukkit.util.CraftMagicNumbers;
import org.jetbrains.annotations.Nullable;

public class NoteBlockBridge implements NmsBlockAccess {
    @Override
    @Deprecated
    public Class getTargetClass() {
        // Returns the map color class rather than any block type.
        return MapColor.class;
    }

    @Override
    @Deprecated
    public boolean hasBlockType(org.bukkit.block.Block block, BlockType blockType) {
        // Every call throws, so callers must not route block-type checks through this bridge.
        throw new RuntimeException("Not supported on 1.20");
    }

    @Override
    public boolean isSupportingBlock(org.bukkit.block.Block block) {
        // Converts the Bukkit coordinates to a BlockPos and answers whether it is raining at that
        // position in the block's world.
        return ((CraftWorld) block.getWorld()).getHandle().isRainingAt(new BlockPos(block.getX(), block.getY(), block.getZ()));
    }

    @Override
    public boolean isSolidMaterial(Material material) {
        // True only when the internal block for the material implements EntityBlock, that is, it
        // carries a block entity.
        return CraftMagicNumbers.getBlock(material) instanceof EntityBlock;
    }

    @Override
    public boolean isBottomSupported(org.bukkit.block.Block block) {
        ServerLevel nmsWorld = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // Chunk coordinates come from an arithmetic shift by 4, which rounds toward negative
        // infinity: x = 17 gives chunk 1, and x = -1 gives chunk -1 rather than 0. The state is
        // then read through that chunk and tested for EntityBlock.
        return nmsWorld.getChunk(block.getX() >> 4, block.getZ() >> 4).getBlockState(pos).getBlock() instanceof EntityBlock;
    }

    @Override
    public boolean isTopSupported(org.bukkit.block.Block block) {
        // Answers with whether the block's own internal state can be replaced.
        return ((CraftBlock) block).getNMS().canBeReplaced();
    }

    @Override
    public boolean isReplaceable(org.bukkit.block.Block block) {
        // Answers whether the block's own internal state is a liquid.
        return ((CraftBlock) block).getNMS().liquid();

    }

    @Override
    public boolean isFlammable(org.bukkit.block.Block block) {
        // Looks at the block directly beneath and answers true only when that state is air.
        return ((CraftBlock) block.getRelative(BlockFace.DOWN)).getNMS().isAir();
    }

    @Override
    public int getHeight(Chunk chunk, int x, int z, HeightMap heightMap) {
        // The heightmap kind is translated first, so an unmapped kind throws before the chunk is
        // touched; x and z are passed on unchanged.
        return getLevelChunk(chunk).getHeight(toHeightmapType(heightMap), x, z);
    }

    public static LevelChunk getLevelChunk(Chunk chunk) {
        // Asks the CraftChunk for its handle at FULL status and casts the result to LevelChunk.
        return (LevelChunk) ((CraftChunk) chunk).getHandle(ChunkStatus.FULL);
    }

    public Heightmap.Types toHeightmapType(HeightMap heightMap) {
        // Maps each Bukkit heightmap constant to the internal type of the same name; any constant
        // not listed reaches the default branch and throws EnumConstantNotPresentException.
        switch (heightMap) {
            case MOTION_BLOCKING:
                return Heightmap.Types.MOTION_BLOCKING;
            case MOTION_BLOCKING_NO_LEAVES:
                return Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
            case OCEAN_FLOOR:
                return Heightmap.Types.OCEAN_FLOOR;
            case OCEAN_FLOOR_WG:
                return Heightmap.Types.OCEAN_FLOOR_WG;
            case WORLD_SURFACE:
                return Heightmap.Types.WORLD_SURFACE;
            case WORLD_SURFACE_WG:
                return Heightmap.Types.WORLD_SURFACE_WG;
            default:
                throw new EnumConstantNotPresentException(Heightmap.Types.class, heightMap.name());
        }
    }

    @Override
    public void init(BlockHelper blockHelper) {
    }

    @Override
    public int getMaterialId(org.bukkit.Material material) {
        // The first call for a material resolves its item, gets the numeric id and stores it in
        // cache; later calls for that material return the stored id directly.
        Integer id = (Integer) cache.get(material);
        if (id == null) {
            id = Item.getId(CraftMagicNumbers.getItem(material));
            cache.put(material, id);
        }
        return id;
    }

    @Override
    public Instrument getInstrument(org.bukkit.block.Block block) {
        // The ordinal of the block's own instrument property is narrowed to a byte and handed to
        // BlockHelper to become a Bukkit Instrument.
        return BlockHelper.getInstrument((byte) ((CraftBlock) block).getNMS().instrument().ordinal());
    }

    @Override
    @Nullable
    public NoteInfo playNoteBlock(org.bukkit.block.Block block) {
        // Plays the block as a note block through resolveNoteInfo, with the instrument taken from
        // the block underneath, and returns the resulting NoteInfo.
        return resolveNoteInfo(((CraftBlock) block).getNMS(), ((CraftWorld) block.getWorld()).getHandle(), new BlockPos(block.getX(), block.getY(), block.getZ()));
    }

    @Override
    @Nullable
    public NoteInfo getNoteInfo(org.bukkit.block.Block block, byte note) {
        // The byte given here is passed to playNote as the instrument index, so this call also
        // emits the sound and, on the instrument path, the particle.
        return playNote(note, ((CraftBlock) block).getNMS(), ((CraftWorld) block.getWorld()).getHandle(), new BlockPos(block.getX(), block.getY(), block.getZ()));
    }

    @Override
    public Instrument getInstrumentBelow(org.bukkit.block.Block block) {
        BlockState state = ((CraftBlock) block).getNMS();
        ServerLevel world = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // Takes the instrument of the block below as the index but only builds the NoteInfo, with
        // no sound or particle. PIANO is returned when no NoteInfo comes back.
        NoteInfo noteInfo = createNoteInfo((byte) world.getBlockState(blockPos.below()).instrument().ordinal(), state, world, blockPos);
        if (noteInfo == null) {
            return Instrument.PIANO;
        }
        return noteInfo.instrument;
    }

    /**
     * Fixed-size list of the 14 plant materials matched by isInteractable; Arrays.asList rejects
     * adding or removing entries.
     */
    List tallPlants = Arrays.asList(new Material[]{Material.SHORT_GRASS, Material.FERN, Material.DEAD_BUSH, Material.VINE, Material.GLOW_LICHEN, Material.SUNFLOWER, Material.LILAC, Material.ROSE_BUSH, Material.PEONY, Material.TALL_GRASS, Material.LARGE_FERN, Material.HANGING_ROOTS, Material.PITCHER_PLANT, Material.SEAGRASS});

    @Override
    public boolean isInteractable(org.bukkit.Material material) {
        // Linear membership test, so any material not in tallPlants answers false.
        return tallPlants.contains(material);
    }

    @Nullable
    public NoteInfo resolveNoteInfo(BlockState blockState, ServerLevel serverLevel, BlockPos blockPos) {
        // Reads the instrument ordinal of the block below and passes it to playNote together with
        // the note block's own state.
        return playNote((byte) serverLevel.getBlockState(blockPos.below()).instrument().ordinal(), blockState, serverLevel, blockPos);
    }

    public NoteInfo playNote(byte instrumentId, BlockState blockState, ServerLevel serverLevel, BlockPos blockPos) {
        final NoteInfo noteInfo = createNoteInfo(instrumentId, blockState, serverLevel, blockPos);

        // Only the instrument-index path in createNoteInfo sets enabled. One particle spawns 1.2
        // above the block centre with no spread, and note / 24 fills the speed slot; for example,
        // note 12 gives 0.5.
        if (noteInfo.enabled) {
            serverLevel.sendParticles(ParticleTypes.NOTE, (double) blockPos.getX() + 0.5D, (double) blockPos.getY() + 1.2D, (double) blockPos.getZ() + 0.5D, 1, 0.0D, 0.0D, 0.0D, (double) noteInfo.note / 24D);
        }
        // 3.0F is the volume argument. noteInfo.pitch fills the pitch argument, and a fresh seed
        // is used on each play.
        serverLevel.playSeededSound(null, (double) blockPos.getX() + 0.5D, (double) blockPos.getY() + 0.5D, (double) blockPos.getZ() + 0.5D, (Holder) noteInfo.data, SoundSource.RECORDS, 3.0F, noteInfo.pitch, serverLevel.random.nextLong());
        return noteInfo;
    }

    public NoteInfo createNoteInfo(byte instrumentId, BlockState blockState, Level level, BlockPos blockPos) {
        // The instrument of the block above decides the branch: when it works above a note block,
        // it overrides the instrument passed in.
        NoteBlockInstrument originalInstrument = level.getBlockState(blockPos.above()).instrument();
        // instrumentId indexes NoteBlockInstrument.values() directly, so a negative or too-large
        // byte throws ArrayIndexOutOfBoundsException.
        NoteBlockInstrument instrument = NoteBlockInstrument.values()[instrumentId];
        int note = blockState.getValue(NoteBlock.NOTE);
        // Tunable instruments derive pitch from the note value, where 12 gives 1.0, 0 gives 0.5
        // and 24 gives 2.0. Non-tunable instruments use 1.0. The value held in volume becomes
        // noteInfo.pitch.
        float volume = instrument.isTunable() ? NoteBlock.getPitchFromNote(note) : 1.0F;
        NoteInfo noteInfo = new NoteInfo();
        noteInfo.note = (byte) note;
        noteInfo.pitch = volume;
        Holder holder;
        // The head's note block sound is used only if the instrument allows a custom sound and one
        // is found, and its id becomes the label; otherwise the instrument's standard sound plays.
        // enabled stays untouched here, so no particle follows.
        if (originalInstrument.worksAboveNoteBlock()) {
            ResourceLocation soundLocation = findNoteSound(level, blockPos);

            if (originalInstrument.hasCustomSound() && soundLocation != null) {
                holder = Holder.direct(SoundEvent.createVariableRangeEvent(soundLocation));
                noteInfo.label = soundLocation.toString();
            } else {
                holder = originalInstrument.getSoundEvent();
            }
            noteInfo.instrument = BlockHelper.getInstrument((byte) originalInstrument.ordinal());
        } else {
            // The instrument passed in supplies both the sound and the reported instrument, and
            // enabled is set so playNote adds the particle.
            holder = instrument.getSoundEvent();
            noteInfo.instrument = BlockHelper.getInstrument((byte) instrument.ordinal());
            noteInfo.enabled = true;
        }
        noteInfo.data = holder;
        return noteInfo;
    }

    @Nullable
    private static ResourceLocation findNoteSound(Level level, BlockPos pos) {
        // Returns the note block sound of a skull block entity directly above pos, or null when no
        // skull block entity is there; createNoteInfo then falls back to the standard sound.
        return level.getBlockEntity(pos.above()) instanceof SkullBlockEntity skullblockentity ? skullblockentity.getNoteBlockSound() : null;
    }

    @Override
    public void reset() {
        MinecraftServer server = MinecraftServer.getServer();
        PlayerList playerList = server.getPlayerList();
        // Drop chorus plants, note blocks and mushroom blocks from the tag, then resync tags with online players
        Registry registry = server.registries().compositeAccess().registry(BlockTags.MINEABLE_WITH_AXE.registry()).get();
        HolderSet.Named tag = (HolderSet.Named) registry.getTag(BlockTags.MINEABLE_WITH_AXE).get();
        // The tag's backing list is read by reflection and copied into an ArrayList, so the
        // removal works on a mutable copy and the tag is unchanged until the copy is written back.
        List list = (List) ReflectionUtil.readFieldByType(HolderSet.Named.class, List.class, tag, 0);
        List newList = new ArrayList(list);
        newList.removeIf((Predicate<Holder>) (block) -> {
            // Each holder's block is compared by equals against the five listed blocks, and the
            // remaining entries keep their order.
            return ((net.minecraft.world.level.block.Block) block.value()).equals(Blocks.CHORUS_PLANT) || ((net.minecraft.world.level.block.Block) block.value()).equals(Blocks.NOTE_BLOCK) || ((net.minecraft.world.level.block.Block) block.value()).equals(Blocks.BROWN_MUSHROOM_BLOCK) || ((net.minecraft.world.level.block.Block) block.value()).equals(Blocks.RED_MUSHROOM_BLOCK) || ((net.minecraft.world.level.block.Block) block.value()).equals(Blocks.MUSHROOM_STEM);
        });
        try {
            // If the write fails, the IllegalAccessException is rethrown unchecked and the tag
            // keeps its previous list.
            ReflectionUtil.setFieldByType(HolderSet.Named.class, List.class, tag, newList);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // With no players online nothing needs resyncing, so no packet is built.
        if (!playerList.players.isEmpty()) {
            // A single packet holding every registry's tags is built once and sent to each
            // connected player.
            ClientboundUpdateTagsPacket clientboundUpdateTagsPacket = new ClientboundUpdateTagsPacket(TagNetworkSerialization.serializeTagsToNetwork(server.registries()));
            Iterator iterator = playerList.players.iterator();

            while (iterator.hasNext()) {
                ServerPlayer serverPlayer = (ServerPlayer) iterator.next();
                serverPlayer.connection.send(clientboundUpdateTagsPacket);
            }
        }
    }
}
