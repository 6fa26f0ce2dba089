/*
 * Gives per-player handlers a shared plugin and ItemRegistry reference; subclasses must supply key
 * handling and float lookups, while getValue turns a nullable lookup into a plain float.
 */
package itemsadder.block;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

/**
 * Base for per-player handlers tied to a plugin and ItemRegistry storage. Lifecycle hooks default
 * to doing nothing and canEnter defaults to true.
 */
public abstract class CustomListener {
    /**
     * Package-private, so subclasses outside itemsadder.block cannot read these fields.
     */
    final Plugin plugin;
    final ItemRegistry storage;

    protected CustomListener(Plugin plugin, ItemRegistry storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    public void onEnter(Player p) {

    }

    public boolean canEnter(Player p) {
        return true;
    }

    public abstract boolean handle(Player p, String key);

    public abstract void handleValue(Player p, String key, float value);

    /**
     * Passes the default through to getFloatValue and still falls back to it when that returns
     * null, so the returned float is never null.
     */
    public float getValue(Player p, String str, float defaultValue) {
        Float value = getFloatValue(p, str, defaultValue);
        if (value == null)
            value = defaultValue;
        return value;
    }

    @Nullable
    public abstract Float getFloatValue(Player p, String str, @Nullable Float defaultValue);

    void removeUuid(UUID uuid) {
    }

    public void reset() {
    }

    public void setEnabled(boolean enabled) {
    }
}
