package dev.lone.itemsadder.Core.OtherPlugins;

import org.bukkit.World;

/**
 * Tells whether a world is kept in the slime world format (no region files), when a slime world
 * server is present.
 */
public class AdvancedSlimePaperWrapper {
    private static AdvancedSlimePaperWrapper instance = new AdvancedSlimePaperWrapper(false);
    private final boolean present;

    private AdvancedSlimePaperWrapper(boolean present) {
        this.present = present;
    }

    public static void init() {
        boolean present;
        try {
            Class.forName("com.infernalsuite.asp.api.AdvancedSlimePaperAPI");
            present = true;
        } catch (Throwable ignored) {
            present = false;
        }
        instance = new AdvancedSlimePaperWrapper(present);
    }

    public static AdvancedSlimePaperWrapper inst() {
        return instance;
    }

    public boolean isSlimeWorld(World world) {
        if (!present) return false;
        return com.infernalsuite.asp.api.AdvancedSlimePaperAPI.instance().getLoadedWorld(world.getName()) != null;
    }
}
