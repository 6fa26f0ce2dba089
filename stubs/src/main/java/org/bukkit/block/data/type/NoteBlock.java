// Stand-in for the game server API (org.bukkit.block.data.type): only what the plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.Instrument;
import org.bukkit.Note;
import org.bukkit.block.data.BlockData;

public interface NoteBlock extends BlockData {
    Instrument getInstrument();

    void setInstrument(Instrument instrument);

    Note getNote();

    void setNote(Note note);

    boolean isPowered();

    void setPowered(boolean powered);
}
