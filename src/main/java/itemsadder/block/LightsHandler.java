/*
 * Contract for setting and removing light at a location. The create factory returns the built-in
 * handler; if constructing it throws anything, including an Error, it logs the failure and falls
 * back to NoOpLightsHandler.
 */
package itemsadder.block;

import org.bukkit.Location;

public interface LightsHandler {
    void setLight(Location loc, int lightLevel);

    void removeLight(Location loc);

    static LightsHandler create() {
        try {
            return new BuiltInLightsHandler();
        } catch (Throwable t) {
            PluginLogger.error("Failed to initialize built-in lights implementation.", t);
            return new NoOpLightsHandler();
        }
    }
}
