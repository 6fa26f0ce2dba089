/*
 * Implements LightsHandler by handing the block at the given location to BlockHelper2's block
 * backend, which sets or clears its light.
 */
package itemsadder.block;

import org.bukkit.Location;

public class BuiltInLightsHandler implements LightsHandler {
    @Override
    public void setLight(Location loc, int lightLevel) {
        BlockHelper2.getBlockBackend().setLightLevel(loc.getBlock(), lightLevel);
    }

    @Override
    public void removeLight(Location loc) {
        BlockHelper2.getBlockBackend().clearLight(loc.getBlock());
    }
}
