// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

public class Note {
    private final byte note;

    public Note(int note) {
        this.note = (byte) note;
    }

    public byte getId() {
        return note;
    }
}
