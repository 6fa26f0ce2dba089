// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class NoteBlock extends Block {
    public static final IntegerProperty NOTE = IntegerProperty.create("note", 0, 24);

    public static float getPitchFromNote(int note) { return (float) Math.pow(2.0, (note - 12) / 12.0); }
}
