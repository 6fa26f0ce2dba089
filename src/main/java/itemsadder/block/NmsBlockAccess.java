/*
 * Contract for the version-specific block handler that NmsProvider creates and BlockHelper calls.
 * Implementations supply material and support queries, heights, note info and reset. Default
 * methods add instrument detection and note block playback through the Bukkit API.
 */
package itemsadder.block;

import java.util.HashMap;

import org.bukkit.Chunk;
import org.bukkit.HeightMap;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public interface NmsBlockAccess
{
    /**
     * Interface fields are implicitly public static final, so one map is shared by every
     * implementation.
     */
    HashMap cache = new HashMap();

    Class<?> getTargetClass();

    boolean hasBlockType(Block block, BlockType type);

    boolean isSupportingBlock(Block block);

    boolean isSolidMaterial(Material type);

    boolean isBottomSupported(Block block);

    boolean isTopSupported(Block block);

    boolean isReplaceable(Block block);

    boolean isFlammable(Block block);

    int getHeight(Chunk chunk, int x, int z, HeightMap heightMap);

    void init(BlockHelper blockHelper);

    int getMaterialId(Material type);

    default Instrument getInstrument(Block block) {
        return InstrumentUtils.detectInstrument(block);
    }

    @Nullable
    default NoteInfo playNoteBlock(Block noteBlock) {
        // Requires a block whose data is a NoteBlock; any other block data makes the cast below
        // throw ClassCastException.
        Location locParticle = LocationUtils.getParticleLocation(noteBlock);
        Instrument instrument = InstrumentUtils.detectInstrument(noteBlock.getRelative(BlockFace.DOWN));
        Location loc = noteBlock.getLocation();
        NoteBlock blockData = ((NoteBlock) noteBlock.getBlockData());
        Note note = blockData.getNote();
        // Each player that getNearbyPlayers returns for radius 48 hears the note and sees one NOTE
        // particle.
        for (Player player : LocationUtils.getNearbyPlayers(loc, 48)) {
            player.playNote(loc, instrument, note);
            player.spawnParticle(Particle.NOTE, locParticle, 1);
        }
        // Only instrument and note are set; label stays null, and pitch, enabled and data keep
        // their defaults.
        NoteInfo noteInfo = new NoteInfo();
        noteInfo.instrument = instrument;
        noteInfo.note = (byte) note.getId();
        return noteInfo;
    }

    @Nullable
    NoteInfo getNoteInfo(Block block, byte noteId);

    default Instrument getInstrumentBelow(Block block) {
        // Goes through getInstrument, so an implementation's override applies here, while
        // playNoteBlock calls InstrumentUtils directly.
        return this.getInstrument(block.getRelative(BlockFace.DOWN));
    }

    boolean isInteractable(Material blockType);

    void reset();
}
