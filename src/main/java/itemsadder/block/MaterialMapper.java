/*
 * Builds one fixed BlockData per material that the mapper supports, once, when the class is
 * loaded. Note blocks get note 0, unpowered, piano. Mushroom blocks and chorus plant get all six
 * faces set. Fire gets age 0, and tripwire keeps its defaults. getPresetData hands out these
 * shared instances and returns null for any other material.
 */
package itemsadder.block;

import org.bukkit.Bukkit;
import org.bukkit.Instrument;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.type.Fire;
import org.bukkit.block.data.type.NoteBlock;

public class MaterialMapper {

    /**
     * Static initializers run in text order, so this field is filled before the static block
     * below.
     */
    public static final BlockData chorusPlantData = createData(Material.CHORUS_PLANT);
    public static final NoteBlock noteBlockData;
    public static final BlockData mushroomStemData;
    public static final BlockData redMushroomData;
    public static final BlockData brownMushroomData;
    public static final BlockData fireData;
    public static final BlockData tripwireData;
    public static final BlockData airData;

    static {
        mushroomStemData = createData(Material.MUSHROOM_STEM);
        redMushroomData = createData(Material.RED_MUSHROOM_BLOCK);
        brownMushroomData = createData(Material.BROWN_MUSHROOM_BLOCK);
        noteBlockData = (NoteBlock) createData(Material.NOTE_BLOCK);
        fireData = createData(Material.FIRE);
        tripwireData = createData(Material.TRIPWIRE);
        // Air uses default data directly, because createData has no preset for it.
        airData = Bukkit.createBlockData(Material.AIR);
    }

    private static BlockData createData(final Material material) {
        switch (material) {
            case NOTE_BLOCK:
                NoteBlock noteBlock = (NoteBlock) Bukkit.createBlockData(material);
                noteBlock.setNote(new Note(0));
                noteBlock.setPowered(false);
                noteBlock.setInstrument(Instrument.PIANO);
                return noteBlock;
            case MUSHROOM_STEM:
            case BROWN_MUSHROOM_BLOCK:
            case RED_MUSHROOM_BLOCK:
            case CHORUS_PLANT:
                // All four sides plus up and down are set to true, so every preset of this kind
                // has the same state whatever the block's neighbours.
                MultipleFacing multipleFacing = (MultipleFacing) Bukkit.createBlockData(material);
                multipleFacing.setFace(BlockFace.NORTH, true);
                multipleFacing.setFace(BlockFace.SOUTH, true);
                multipleFacing.setFace(BlockFace.EAST, true);
                multipleFacing.setFace(BlockFace.WEST, true);
                multipleFacing.setFace(BlockFace.DOWN, true);
                multipleFacing.setFace(BlockFace.UP, true);
                return multipleFacing;
            case FIRE:
                Fire fire = (Fire) Bukkit.createBlockData(material);
                fire.setAge(0);
                return fire;
            case TRIPWIRE:
                return Bukkit.createBlockData(material);
        }
        // Materials not listed above fall back to plain default data.
        return Bukkit.createBlockData(material);
    }

    /**
     * The returned object is the same static instance on every call, not a new one.
     */
    public static BlockData getPresetData(final Material material) {
        switch (material) {
            case MUSHROOM_STEM:
                return mushroomStemData;
            case RED_MUSHROOM_BLOCK:
                return redMushroomData;
            case BROWN_MUSHROOM_BLOCK:
                return brownMushroomData;
            case CHORUS_PLANT:
                return chorusPlantData;
            case NOTE_BLOCK:
                return noteBlockData;
            case FIRE:
                return fireData;
            case TRIPWIRE:
                return tripwireData;
        }
        
        return null;
    }
}
