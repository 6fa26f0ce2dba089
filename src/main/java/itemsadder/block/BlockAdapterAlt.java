/*
 * Adapts Bukkit blocks, chunks and materials to server block states, mostly by casting to the
 * CraftBukkit classes and reading their handles. Each simple check reads one block's state, the
 * state beneath it, its material, or its level. Note playback goes from playNoteBlock or
 * getNoteInfo into playNoteSound. playNoteSound asks buildNoteData for a NoteInfo and then emits a
 * particle and a sound. buildNoteData reads the block above together with either the block below
 * or a given instrument ordinal. reset rewrites the shovel-mineable tag in place and sends all
 * tags to online players.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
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
import net.minecraft.tags.TagNetworkSerialization;
import net.minecraft.world.entity.player.Player;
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
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_21_R5.CraftChunk;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.block.CraftBlock;
import org.bukkit.craftbukkit.v1_21_R5.util.CraftMagicNumbers;
import org.jetbrains.annotations.Nullable;

/**
 * Most methods cast their Block, world or Chunk argument to CraftBukkit classes, so any other
 * implementation throws ClassCastException.
 */
public class BlockAdapterAlt implements NmsBlockAccess {
    @Override
    @Deprecated
    public Class getTargetClass() {
        return MapColor.class;
    }

    @Override
    @Deprecated
    public boolean hasBlockType(Block block, BlockType blockType) {
        // Throws on every call, whatever the arguments.
        throw new RuntimeException("Not supported on 1.20");
    }

    @Override
    public boolean isSupportingBlock(Block block) {
        // Depends on the weather at the block's position in its level, not on the block's state.
        ServerLevel world = ((CraftWorld)block.getWorld()).getHandle();
        return world.isRainingAt(new BlockPos(block.getX(), block.getY(), block.getZ()));
    }

    @Override
    public boolean isSolidMaterial(Material material) {
        // True only when the material's block class implements EntityBlock, meaning it has a block
        // entity.
        net.minecraft.world.level.block.Block nmsBlock = CraftMagicNumbers.getBlock(material);
        return nmsBlock instanceof EntityBlock;
    }

    @Override
    public boolean isBottomSupported(Block block) {
        ServerLevel world = ((CraftWorld)block.getWorld()).getHandle();
        BlockPos blockPos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // Block coordinates shifted right by 4 give chunk coordinates, rounding negatives down: z
        // = 33 gives chunk 2, and z = -5 gives chunk -1.
        BlockState blockState = world.getChunk(block.getX() >> 4, block.getZ() >> 4).getBlockState(blockPos);
        net.minecraft.world.level.block.Block nmsBlock = blockState.getBlock();
        return nmsBlock instanceof EntityBlock;
    }

    @Override
    public boolean isTopSupported(Block block) {
        // True when the current state can be replaced by a block placed into it.
        net.minecraft.world.level.block.state.BlockState nmsBlockState = ((CraftBlock)block).getNMS();
        return nmsBlockState.canBeReplaced();
    }

    @Override
    public boolean isReplaceable(Block block) {
        net.minecraft.world.level.block.state.BlockState nmsBlockState = ((CraftBlock)block).getNMS();
        // True when the current state is a liquid.
        return nmsBlockState.liquid();
    }

    @Override
    public boolean isFlammable(Block block) {
        // Only the block directly underneath is tested, and the result is true when it is air.
        Block relativeBlock = block.getRelative(BlockFace.DOWN);
        net.minecraft.world.level.block.state.BlockState nmsStateBelow = ((CraftBlock)relativeBlock).getNMS();
        return nmsStateBelow.isAir();
    }

    @Override
    public int getHeight(Chunk chunk, int x, int z, HeightMap hm) {
        // x and z are handed over unchanged, after the Bukkit height map has been converted to the
        // server type.
        LevelChunk nmsChunk = getLevelChunk(chunk);
        return nmsChunk.getHeight(toHeightmapType(hm), x, z);
    }

    public static LevelChunk getLevelChunk(Chunk chunk) {
        // The handle is fetched at FULL status and cast to LevelChunk.
        return (LevelChunk) ((CraftChunk)chunk).getHandle(ChunkStatus.FULL);
    }

    /**
     * Converts each of six Bukkit height map constants to the same-named server type. Anything
     * else hits default and throws EnumConstantNotPresentException with its name. A null argument
     * throws NullPointerException at the switch.
     */
    public Heightmap.Types toHeightmapType(HeightMap heightMap) {
        Heightmap.Types returnValue;

        switch (heightMap) {
            case MOTION_BLOCKING:
                returnValue = Heightmap.Types.MOTION_BLOCKING;
                break;
            case MOTION_BLOCKING_NO_LEAVES:
                returnValue = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
                break;
            case OCEAN_FLOOR:
                returnValue = Heightmap.Types.OCEAN_FLOOR;
                break;
            case OCEAN_FLOOR_WG:
                returnValue = Heightmap.Types.OCEAN_FLOOR_WG;
                break;
            case WORLD_SURFACE:
                returnValue = Heightmap.Types.WORLD_SURFACE;
                break;
            case WORLD_SURFACE_WG:
                returnValue = Heightmap.Types.WORLD_SURFACE_WG;
                break;
            default:
                throw new EnumConstantNotPresentException(Heightmap.Types.class, heightMap.name());
        }
        return returnValue;
    }

    /**
     * Does nothing, and the caller is unused.
     */
    @Override
    public void init(BlockHelper caller) {

    }

    @Override
    public int getMaterialId(Material material) {
        // A material missing from cache has its item id computed once and stored, so repeat calls
        // skip the lookup.
        Integer id = (Integer) cache.get(material);
        if (id == null) {
            id = Item.getId(CraftMagicNumbers.getItem(material));
            cache.put(material, id);
        }
        return id;
    }

    @Override
    public Instrument getInstrument(Block block) {
        // The ordinal is cast to a byte and mapped to a Bukkit instrument by BlockHelper.
        return BlockHelper.getInstrument((byte)((CraftBlock)block).getNMS().E().ordinal());
    }

    @Override
    @Nullable
    public NoteInfo playNoteBlock(Block block) {
        net.minecraft.world.level.block.state.BlockState nms = ((CraftBlock)block).getNMS();
        ServerLevel world = ((CraftWorld)block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // resolveNoteSound takes the instrument from the block below and plays the note here.
        return resolveNoteSound(nms, world, pos);
    }

    @Override
    @Nullable
    public NoteInfo getNoteInfo(Block block, byte noteData) {
        net.minecraft.world.level.block.state.BlockState nms = ((CraftBlock)block).getNMS();
        ServerLevel world = ((CraftWorld)block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        // noteData is used as the instrument ordinal instead of the block below; everything else
        // matches playNoteBlock.
        return playNoteSound(noteData, nms, world, pos);
    }

    @Override
    public Instrument getInstrumentBelow(Block block) {
        net.minecraft.world.level.block.state.BlockState nms = ((CraftBlock)block).getNMS();
        ServerLevel world = ((CraftWorld)block.getWorld()).getHandle();
        BlockPos pos = new BlockPos(block.getX(), block.getY(), block.getZ());
        byte instrument = (byte)world.getBlockState(pos.below()).E().ordinal();
        // Produces the NoteInfo playback would use, without any effects. An instrument from the
        // block above that works above note blocks takes priority over the one below.
        NoteInfo noteInfo = buildNoteData(instrument, nms, world, pos);
        if (noteInfo == null) return Instrument.PIANO;
        return noteInfo.instrument;
    }

    /**
     * A fixed-size list of fourteen materials from Arrays.asList. It cannot grow or shrink, and
     * contains checks entries one by one.
     */
    List replaceableFlora = Arrays.asList(Material.SHORT_GRASS,
            Material.FERN,
            Material.DEAD_BUSH,
            Material.VINE,
            Material.GLOW_LICHEN,
            Material.SUNFLOWER,
            Material.LILAC,
            Material.ROSE_BUSH,
            Material.PEONY,
            Material.TALL_GRASS,
            Material.LARGE_FERN,
            Material.HANGING_ROOTS,
            Material.PITCHER_PLANT,
            Material.SEAGRASS);

    @Override
    public boolean isInteractable(Material type) {
        // Membership in replaceableFlora decides the result.
        return replaceableFlora.contains(type);
    }

    @Nullable
    public NoteInfo resolveNoteSound(net.minecraft.world.level.block.state.BlockState nms, ServerLevel world, BlockPos pos) {
        // The block below's ordinal is passed on as the instrument byte.
        byte instrument = (byte)world.getBlockState(pos.below()).E().ordinal();
        return playNoteSound(instrument, nms, world, pos);
    }

    public NoteInfo playNoteSound(byte instrument, net.minecraft.world.level.block.state.BlockState nms, ServerLevel world, BlockPos pos) {
        NoteInfo noteInfo = buildNoteData(instrument, nms, world, pos);
        // The particle is sent only when the instrument came from below, positioned 1.2 up and
        // centred. Its final argument is note / 24: note 6 gives 0.25, and note 24 gives 1.0.
        if (noteInfo.enabled) {
            world.sendParticles(ParticleTypes.NOTE, ((double) pos.getX()) + 0.5D, ((double) pos.getY()) + 1.2D, ((double) pos.getZ()) + 0.5D, 1, 0D, 0D, 0D, ((double) noteInfo.note) / 24D);
        }
        // Runs in both cases, with noteInfo's sound holder and pitch.
        world.a((Player) null, ((double) pos.getX()) + 0.5D, ((double) pos.getY()) + 0.5D, ((double) pos.getZ()) + 0.5D, (Holder) noteInfo.data, SoundSource.RECORDS, 3.0F, noteInfo.pitch, world.A.nextLong());

        return noteInfo;
    }

    public NoteInfo buildNoteData(byte instrument, net.minecraft.world.level.block.state.BlockState nms, Level world, BlockPos pos) {
        NoteBlockInstrument noteInstrument = world.getBlockState(pos.above()).E();
        // Indexing values() with the byte throws ArrayIndexOutOfBoundsException for any value past
        // the last instrument or below zero.
        NoteBlockInstrument instrumentAtBlockBelow = NoteBlockInstrument.values()[instrument];
        int note = nms.getValue(NoteBlock.NOTE);
        // A tunable instrument takes its pitch from the note; every other instrument keeps pitch
        // 1.0.
        float pitch = instrumentAtBlockBelow.isTunable() ? NoteBlock.getPitchFromNote(note) : 1.0F;
        Holder<SoundEvent> sound;

        NoteInfo noteInfo = new NoteInfo();
        noteInfo.note = (byte)note;
        noteInfo.pitch = pitch;

        // If the block above supplies an instrument that works above note blocks, that instrument
        // decides sound and instrument and enabled stays unset, so no particle follows. Otherwise
        // the given instrument decides, and enabled is set.
        if (noteInstrument.worksAboveNoteBlock()) {
            ResourceLocation resourceLocation = findNoteBlockSound(world, pos);
            // A custom sound requires both an instrument that allows one and a skull above naming
            // a sound. label then holds that sound's id.
            if (noteInstrument.hasCustomSound() && resourceLocation != null) {
                sound = Holder.direct(SoundEvent.createVariableRangeEvent(resourceLocation));
                noteInfo.label = resourceLocation.toString();
            } else {
                sound = noteInstrument.getSoundEvent();
            }

            noteInfo.instrument = BlockHelper.getInstrument((byte)noteInstrument.ordinal());
        } else {
            sound = instrumentAtBlockBelow.getSoundEvent();
            noteInfo.instrument = BlockHelper.getInstrument((byte)instrumentAtBlockBelow.ordinal());
            noteInfo.enabled = true;
        }
        noteInfo.data = sound;

        return noteInfo;
    }

    @Nullable
    private static ResourceLocation findNoteBlockSound(Level world, BlockPos blockPosition) {
        // Returns the note block sound of a skull block entity just above, or null if there is
        // none.
        SkullBlockEntity skullBlockEntity = world.getBlockEntity(blockPosition.above()) instanceof SkullBlockEntity entity ? entity : null;
        return (skullBlockEntity != null ? skullBlockEntity.getNoteBlockSound() : null);
    }

    // Removes some blocks from the shovel-mineable tag and resends the tags to online players
    @Override
    public void reset() {
        MinecraftServer server = MinecraftServer.getServer();
        PlayerList playerList = server.ag();
        HolderSet.Named<net.minecraft.world.level.block.Block> holders = (HolderSet.Named<net.minecraft.world.level.block.Block>) server.bb().compositeAccess().f(BlockTags.MINEABLE_WITH_SHOVEL.registry()).a(BlockTags.MINEABLE_WITH_SHOVEL).get();
        // The tag's member list is read by field type, copied and filtered, and the copy is stored
        // back into the same named set. The live tag changes without a registry rebuild.
        List<Holder<net.minecraft.world.level.block.Block>> listOfHolders = (List<Holder<net.minecraft.world.level.block.Block>>) ReflectionUtil.readFieldByType(HolderSet.Named.class, List.class, holders, 0);
        List<Holder<net.minecraft.world.level.block.Block>> modifiedHolders = new ArrayList<>(listOfHolders);
        modifiedHolders.removeIf(holder -> holder.value().equals(Blocks.PURPLE_SHULKER_BOX) ||
                holder.value().equals(Blocks.PINK_BED) ||
                holder.value().equals(Blocks.MYCELIUM) ||
                holder.value().equals(Blocks.LILY_PAD) ||
                holder.value().equals(Blocks.NETHER_BRICKS));
        try {
            ReflectionUtil.setFieldByType(HolderSet.Named.class, List.class, holders, modifiedHolders);
        } catch (IllegalAccessException e) {
            // An access failure is rethrown unchecked before any packet goes out.
            throw new RuntimeException(e);
        }
        if (!playerList.players.isEmpty()) {
            // A single packet serialised from the current tags goes to every online player so that
            // their clients see the new membership. It is skipped when nobody is online.
            ClientboundUpdateTagsPacket updateTagsPacket = new ClientboundUpdateTagsPacket(TagNetworkSerialization.serializeTagsToNetwork(server.bb()));
            Iterator iterator = playerList.players.iterator();
            while (iterator.hasNext()) {
                ServerPlayer serverPlayer = (ServerPlayer) iterator.next();
                serverPlayer.g.send(updateTagsPacket);
            }
        }
    }
}
