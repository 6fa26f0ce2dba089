/*
 * Mutable holder for a note's instrument, id and optional label, pitch, data and enabled flag.
 */
package itemsadder.block;

import org.bukkit.Instrument;
import org.jetbrains.annotations.Nullable;

public class NoteInfo {
    public Instrument instrument;
    public byte note;
    @Nullable
    public String label = null;
    public Object data;
    public float pitch;
    public boolean enabled;
}
