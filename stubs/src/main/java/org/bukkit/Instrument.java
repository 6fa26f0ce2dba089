// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

public enum Instrument {
    PIANO, BASS_DRUM, SNARE_DRUM, STICKS, BASS_GUITAR, FLUTE, BELL, GUITAR, CHIME, XYLOPHONE, IRON_XYLOPHONE,
    COW_BELL, DIDGERIDOO, BIT, BANJO, PLING;

    public byte getType() {
        return (byte) ordinal();
    }
}
