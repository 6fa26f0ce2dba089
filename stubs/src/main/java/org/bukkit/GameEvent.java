// Stand-in for the game server API (org.bukkit): only what the plug-in calls.
package org.bukkit;

public final class GameEvent implements Keyed {
    public static final GameEvent STEP = new GameEvent(NamespacedKey.minecraft("step"));

    private final NamespacedKey key;

    private GameEvent(NamespacedKey key) {
        this.key = key;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
