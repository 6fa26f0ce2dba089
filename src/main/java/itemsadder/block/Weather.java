/*
 * Reads the weather at a location, or null when the location has no world.
 */
package itemsadder.block;

import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

public enum Weather {
    CLEAR, RAIN, THUNDER, SNOW;
    
    @Nullable
    public static Weather fromLocation(Location loc) {
        World world = loc.getWorld();
        if (world == null) return null;

        if (world.isThundering()) return THUNDER;
        if (world.isClearWeather()) return CLEAR;
        // Weather that is neither thundering nor clear counts as snow where the block temperature
        // is below 0.15, and as rain otherwise.
        return (loc.getBlock().getTemperature() < 0.15f) ? SNOW : RAIN;
    }
}
