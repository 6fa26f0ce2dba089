// Stand-in for Denizen (com.denizenscript): a location value, written "x,y,z,world" (optionally "l@...").
package com.denizenscript.denizen.objects;

import com.denizenscript.denizencore.objects.ObjectTag;
import com.denizenscript.denizencore.tags.ObjectTagProcessor;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class LocationTag implements ObjectTag {
    public static final ObjectTagProcessor<LocationTag> tagProcessor = new ObjectTagProcessor<>();

    private final Location location;

    public LocationTag(Location location) {
        this.location = location;
    }

    public static LocationTag valueOf(String text) {
        String[] parts = (text.startsWith("l@") ? text.substring(2) : text).split(",");
        if (parts.length != 4) {
            return null;
        }
        World world = Bukkit.getWorld(parts[3]);
        try {
            return world == null ? null : new LocationTag(new Location(world, Double.parseDouble(parts[0]),
                    Double.parseDouble(parts[1]), Double.parseDouble(parts[2])));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Location getLocation() {
        return location;
    }

    public Block getBlock() {
        return location.getBlock();
    }

    @Override
    public String toString() {
        return "l@" + location.getX() + "," + location.getY() + "," + location.getZ() + "," + location.getWorld().getName();
    }
}
