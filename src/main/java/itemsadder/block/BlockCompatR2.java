/*
 * Connects Bukkit blocks, chunks and materials to the server's own block-state, level and registry
 * calls by casting each one to its CraftBukkit handle. The block queries each read one property,
 * either of a block's state or of its world. Chunk heights are read from a FULL-status chunk after
 * the heightmap type is converted, and material ids are stored in cache after the first lookup. A
 * note is played by passing playNoteBlock or getNoteInfo into playNoteSound, which builds a
 * NoteInfo with createNoteData and then sends a particle and a sound at the block. reset edits the
 * pickaxe-mineable tag in place and sends the updated tags to online players.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagNetworkSerialization;
import net.minecraft.world.item.Item;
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
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R2.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R2.util.CraftMagicNumbers;
import org.jetbrains.annotations.Nullable;

public class BlockCompatR2 implements NmsBlockAccess {

    @Deprecated
    @Override
    public Class getTargetClass() {
        return MapColor.class;
    }

    @Deprecated
    @Override
    public boolean hasBlockType(Block block , BlockType blockType) {
        // Every call throws, whatever block or type is passed.
        throw new RuntimeException("Not supported on 1.20");
    }

    @Override
    public boolean isSupportingBlock(Block block) {
        // Returns whether the world reports rain at this block's position, built from the block's
        // integer coordinates.
        return ((CraftWorld) block.getWorld()).getHandle().isRainingAt(new BlockPos(block.getX(), block.getY(), block.getZ()));
    }

    @Override
    public boolean isSolidMaterial(Material material) {
        // True only when the server block registered for the material implements EntityBlock, that
        // is, a block that can carry a block entity.
        return CraftMagicNumbers.getBlock(material) instanceof EntityBlock;
    }

    @Override
    public boolean isBottomSupported(Block block) {
        ServerLevel worldServer = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // Shifting right by 4 turns block coordinates into chunk coordinates and rounds negatives
        // down: x = 37 gives chunk 2, and x = -1 gives chunk -1. The state is then read from that
        // chunk, not from the level.
        LevelChunk chunk = worldServer.getChunk(block.getX() >> 4, block.getZ() >> 4);
        return chunk.getBlockState(blockPos).getBlock() instanceof EntityBlock;
    }

    @Override
    public boolean isTopSupported(Block block) {
        // Returns canBeReplaced of the block's own state only; no neighbour is checked.
        return ((CraftBlock) block).getNMS().canBeReplaced();
    }

    @Override
    public boolean isReplaceable(Block block) {
        // True when the block's own state is a liquid.
        return ((CraftBlock) block).getNMS().liquid();
    }

    @Override
    public boolean isFlammable(Block block) {
        // Looks only at the block directly below and returns true when that block is air.
        return ((CraftBlock) block.getRelative(BlockFace.DOWN)).getNMS().isAir();
    }

    @Override
    public int getHeight(Chunk bukkitChunk, int x, int z, HeightMap type) {
        // x and z go straight to the chunk's heightmap query, together with the converted type.
        LevelChunk levelChunk = getLevelChunk(bukkitChunk);
        return levelChunk.getHeight(toNmsHeightmap(type), x, z);
    }

    public static LevelChunk getLevelChunk(Chunk bukkitChunk) {
        // Asks the CraftChunk for its handle at FULL status and casts that handle to LevelChunk.
        return (LevelChunk) ((CraftChunk) bukkitChunk).getHandle(ChunkStatus.FULL);
    }

    public Heightmap.Types toNmsHeightmap(HeightMap bukkitHeightmap) {
        // Maps each of the six Bukkit heightmap kinds to the server type with the same name; a
        // null argument throws from the switch itself.
        switch (bukkitHeightmap) {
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
        }
        // Reached only for a constant that the switch does not list.
        throw new EnumConstantNotPresentException(Heightmap.Types.class, bukkitHeightmap.name());
    }

    /**
     * Does nothing, and the argument is ignored.
     */
    @Override
    public void init(BlockHelper surfaceHeightSource) {

    }

    @Override
    public int getMaterialId(Material material) {
        // cache is checked first. On a miss, the item for the material is resolved, its numeric
        // registry id is taken and stored, so later calls for the same material skip the registry.
        Integer id = (Integer) cache.get(material);
        if (id == null) {
            Item item = CraftMagicNumbers.getItem(material);
            id = Item.getId(item);
            cache.put(material, id);
        }
        return id;
    }


    @Override
    public Instrument getInstrument(Block block) {
        // Takes the instrument from the block's own state via E(), narrows its ordinal to a byte
        // and maps it through BlockHelper.getInstrument.
        return BlockHelper.getInstrument((byte) ((CraftBlock) block).getNMS().E().ordinal());
    }

    @Nullable
    @Override
    public NoteInfo playNoteBlock(Block block) {
        BlockState blockState = ((CraftBlock) block).getNMS();
        ServerLevel level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(block.getX() , block.getY() , block.getZ());
        // The instrument is chosen by the block below, and the note is actually played, not only
        // computed.
        return resolveNoteData(blockState , level , blockPos);
    }

    @Nullable
    @Override
    public NoteInfo getNoteInfo(Block block, byte instrumentId) {
        BlockState blockState = ((CraftBlock) block).getNMS();
        ServerLevel level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(block.getX() , block.getY() , block.getZ());
        // Uses the caller's instrumentId in place of the block below, and plays the note through
        // playNoteSound before returning its data.
        return playNoteSound(instrumentId , blockState , level , blockPos);
    }

    @Override
    public Instrument getInstrumentBelow(Block block) {
        BlockState blockState = ((CraftBlock) block).getNMS();
        net.minecraft.world.level.Level level = ((CraftWorld) block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(block.getX() , block.getY() , block.getZ());
        // Builds note data from the instrument of the block below without sending a sound or
        // particle; only the instrument field is used.
        NoteInfo noteData = createNoteData((byte) level.getBlockState(blockPos.below()).E().ordinal() , blockState , level , blockPos);
        if (noteData == null)
            return Instrument.PIANO;
        return noteData.instrument;
    }

    /**
     * Fourteen plant materials. Arrays.asList makes a fixed-size list, so its entries can be
     * replaced but none can be added or removed.
     */
    List<Material> tallPlantMaterials = Arrays.asList(Material.SHORT_GRASS , Material.FERN , Material.DEAD_BUSH , Material.VINE , Material.GLOW_LICHEN , Material.SUNFLOWER , Material.LILAC , Material.ROSE_BUSH , Material.PEONY , Material.TALL_GRASS , Material.LARGE_FERN , Material.HANGING_ROOTS , Material.PITCHER_PLANT , Material.SEAGRASS);

    @Override
    public boolean isInteractable(Material material) {
        return tallPlantMaterials.contains(material);
    }


    @Nullable
    public NoteInfo resolveNoteData(BlockState blockState, ServerLevel level, BlockPos blockPos) {
        // The state beneath the note block picks the instrument, and its ordinal is passed on as a
        // byte.
        byte instrumentId = (byte) level.getBlockState(blockPos.below()).E().ordinal();
        return playNoteSound(instrumentId, blockState, level, blockPos);
    }

    public NoteInfo playNoteSound(byte instrumentId, BlockState blockState, ServerLevel level, BlockPos blockPos) {
        NoteInfo noteData = createNoteData(instrumentId, blockState, level, blockPos);

        // enabled is set only when no head-type instrument sits above, so head sounds play without
        // a note particle.
        if (noteData.enabled) {
            // Sends one particle 1.2 blocks above the block's base, centred on it, with no spread.
            // The last argument is note / 24, so note 12 gives 0.5, and notes 0 to 24 cover 0.0 to
            // 1.0.
            level.sendParticles(
                    ParticleTypes.NOTE,
                    blockPos.getX() + 0.5, blockPos.getY() + 1.2, blockPos.getZ() + 0.5,
                    1,
                    0, 0, 0,
                    noteData.note / 24D
            );
        }
        // Plays at the block centre in the RECORDS category at volume 3.0 with the computed pitch,
        // seeded with a long drawn from level.A.
        level.playSeededSound(null, blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5, noteData.data, SoundSource.RECORDS, 3.0F, noteData.pitch, level.A.nextLong());
        return noteData;
    }

    public NoteInfo createNoteData(byte instrumentId, BlockState blockState, net.minecraft.world.level.Level level, BlockPos blockPos) {
        // The state above decides whether a head-type instrument replaces the one passed in.
        NoteBlockInstrument noteBlockInstrument = level.getBlockState(blockPos.above()).E();
        // instrumentId indexes NoteBlockInstrument.values(); a value outside that array's range
        // throws ArrayIndexOutOfBoundsException.
        NoteBlockInstrument instrument = NoteBlockInstrument.values()[instrumentId];

        int note = (Integer) blockState.getValue(NoteBlock.NOTE);
        // Tunable instruments use NoteBlock.getPitchFromNote, which is 2^((note-12)/12): note 0
        // gives 0.5, note 12 gives 1.0 and note 24 gives 2.0. Other instruments stay at 1.
        // Tunability is taken from the passed instrument, even when the block above replaces the
        // sound.
        float low = instrument.isTunable() ? NoteBlock.getPitchFromNote(note) : 1;

        NoteInfo noteInfo = new NoteInfo();
        noteInfo.note = (byte) note;
        noteInfo.pitch = low;

        Holder<SoundEvent> holder;
        // An above-block instrument takes priority. A skull's own note sound is used when the
        // instrument allows custom sounds and the skull names one, and that sound's id is stored
        // in label; otherwise the instrument's default sound is used.
        if (noteBlockInstrument.worksAboveNoteBlock()) {
            ResourceLocation customSound = getSkullNoteSound(level, blockPos);

            if (noteBlockInstrument.hasCustomSound() && customSound != null) {
                holder = Holder.direct(SoundEvent.createVariableRangeEvent(customSound));
                noteInfo.label = customSound.toString();
            } else {
                holder = noteBlockInstrument.getSoundEvent();
            }
            noteInfo.instrument = BlockHelper.getInstrument((byte) noteBlockInstrument.ordinal());
        } else {
            holder = instrument.getSoundEvent();
            noteInfo.instrument = BlockHelper.getInstrument((byte) instrument.ordinal());
            noteInfo.enabled = true;
        }
        noteInfo.data = holder;
        return noteInfo;
    }

    @Nullable
    private static ResourceLocation getSkullNoteSound(net.minecraft.world.level.Level level, BlockPos blockPos) {
        // Null when the block entity above is missing or is not a SkullBlockEntity; otherwise it
        // is whatever the skull reports, which may itself be null.
        return level.getBlockEntity(blockPos.above()) instanceof SkullBlockEntity skullBlockEntity ? skullBlockEntity.getNoteBlockSound() : null;
    }

    @Override
    public void reset() {
        MinecraftServer server = MinecraftServer.getServer();
        // The player list from server.ag() decides who receives the tag broadcast at the end.
        PlayerList players = server.ag();
        TagKey<net.minecraft.world.level.block.Block> blockTagKey = BlockTags.MINEABLE_WITH_PICKAXE;
        // Resolves the live named holder set behind MINEABLE_WITH_PICKAXE, so replacing its
        // contents changes that tag's membership on the server.
        HolderSet.Named<net.minecraft.world.level.block.Block> pickaxeBlocks = server.bb().compositeAccess().e(blockTagKey.registry()).a(blockTagKey).get();
        // Reads the List-typed field of HolderSet.Named chosen by index 0, which holds the set's
        // member holders.
        List<Holder<net.minecraft.world.level.block.Block>> contents = (List<Holder<net.minecraft.world.level.block.Block>>) ReflectionUtil.readFieldByType(HolderSet.Named.class, List.class, pickaxeBlocks, 0);
        // Copies the holders into an ArrayList so that removeIf acts on a list this method owns
        // before that list replaces the field.
        List<Holder<net.minecraft.world.level.block.Block>> mutableList = new ArrayList<>(contents);
        // Removes five blocks by value equality; a block that is not in the tag is simply not
        // matched.
        mutableList.removeIf(holder -> holder.value().equals(Blocks.SHULKER_BOX)
                || holder.value().equals(Blocks.PINK_BED)
                || holder.value().equals(Blocks.OAK_FENCE_GATE)
                || holder.value().equals(Blocks.BRICK_STAIRS)
                || holder.value().equals(Blocks.STONE_BRICK_STAIRS));

        try {
            // Puts the filtered list back into the tag's holder set, so the removed blocks no
            // longer belong to MINEABLE_WITH_PICKAXE on the server.
            ReflectionUtil.setFieldByType(HolderSet.Named.class, List.class, pickaxeBlocks, mutableList);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }


        // Clients keep their own copy of the tags, so each online player is sent a newly
        // serialized tag packet; with nobody online, no packet is built. The tags are serialized
        // after the field is replaced, so the packet already reflects the removals.
        if (!players.players.isEmpty()) {
            ClientboundUpdateTagsPacket clientboundUpdateTagsPacket = new ClientboundUpdateTagsPacket(TagNetworkSerialization.serializeTagsToNetwork(server.bb()));
            for (ServerPlayer plrz : players.players) {
                plrz.f.send(clientboundUpdateTagsPacket);
            }
        }
    }

}
