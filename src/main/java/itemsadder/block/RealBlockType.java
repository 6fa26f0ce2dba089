/*
 * Lists the ways a custom block is backed in the world. Each constant carries the text toString
 * returns and the vanilla block-state names it uses; TILE passes none, so getVanillaNames returns
 * an empty array for it.
 */
package itemsadder.block;

public enum RealBlockType {
    REAL("REAL", "brown_mushroom_block", "mushroom_stem", "red_mushroom_block"),
    REAL_NOTE("REAL_NOTE", "note_block"),
    REAL_TRANSPARENT("REAL_TRANSPARENT","chorus_plant"),
    TILE("TILE"),
    REAL_WIRE("REAL_WIRE","tripwire"),
    FIRE("FIRE","fire");

    private final String text;
    private final String[] vanillaBlockstateNames;
    RealBlockType(String text, String... vanillaBlockstateNames) {
        this.text = text;
        this.vanillaBlockstateNames = vanillaBlockstateNames;
    }
    @Override
    public String toString() {
        return this.text;
    }

    public String[] getVanillaNames() {
        return this.vanillaBlockstateNames;
    }
}
