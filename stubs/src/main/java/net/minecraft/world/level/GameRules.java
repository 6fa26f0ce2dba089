// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_BLOCK_EXPLOSION_DROP_DECAY = new Key<>("blockExplosionDropDecay", true);
    public static final Key<BooleanValue> RULE_PLAYERS_SLEEPING_PERCENTAGE = new Key<>("playersSleepingPercentage", false);
    public static final Key<BooleanValue> RULE_UNIVERSAL_ANGER = new Key<>("universalAnger", false);
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = new Key<>("keepInventory", false);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);

    private final Map<Key<?>, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key<BooleanValue> key) { return values.getOrDefault(key, key.defaultValue); }
    public boolean c(Key<BooleanValue> key) { return getBoolean(key); }
    public void set(Key<BooleanValue> key, boolean value) { values.put(key, value); }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        public String getId() { return id; }
    }

    public static class BooleanValue {
    }
}
