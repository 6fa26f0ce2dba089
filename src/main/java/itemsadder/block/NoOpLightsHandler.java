/*
 * Fallback LightsHandler used by LightsHandler.create; both methods do nothing.
 */
package itemsadder.block;

import org.bukkit.Location;

public class NoOpLightsHandler implements LightsHandler {
    @Override
    public void setLight(Location loc, int lightLevel) {

    }

    @Override
    public void removeLight(Location loc) {

    }
}
