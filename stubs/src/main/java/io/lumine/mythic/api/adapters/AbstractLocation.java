// Stand-in for MythicMobs (io.lumine.mythic): a location as MythicMobs names it.
package io.lumine.mythic.api.adapters;

import org.bukkit.Location;

public class AbstractLocation {
    private final Location location;

    public AbstractLocation(Location location) {
        this.location = location;
    }

    public Location toBukkit() {
        return location;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }
}
