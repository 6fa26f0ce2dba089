// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

public enum EntityEffect {
    TOTEM_RESURRECT((byte) 35);

    private final byte data;

    EntityEffect(byte data) {
        this.data = data;
    }

    public byte getData() {
        return data;
    }
}
