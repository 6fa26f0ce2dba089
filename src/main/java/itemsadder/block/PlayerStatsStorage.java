/*
 * Stores float player stats in each player's persistent data container under the ia_player_stats
 * namespace, one key per stat, so the values stay with the player's saved data. handle reports
 * whether a key exists, handleValue writes it, and getFloatValue reads it back.
 */
package itemsadder.block;

import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class PlayerStatsStorage extends CustomListener {
    private final String statsNamespace = "ia_player_stats";

    public PlayerStatsStorage(Plugin ignoredPlugin, ItemRegistry ignoredListener) {
        super(ignoredPlugin, ignoredListener);
    }

    @Override
    void removeUuid(UUID playerUUID) {
    }

    @Override
    public void setEnabled(boolean value) {
    }

    @Override
    public boolean handle(Player player, String key) {
        return player.getPersistentDataContainer().has(new NamespacedKey("ia_player_stats", key));
    }

    @Override
    public void handleValue(Player player, String key, float value) {
        player.getPersistentDataContainer().set(new NamespacedKey("ia_player_stats", key), PersistentDataType.FLOAT, value);
    }

    @Override
    public void reset() {
    }

    @Override
    @Nullable
    public Float getFloatValue(Player player, String key, @Nullable Float def) {
        NamespacedKey namespacedKey = new NamespacedKey("ia_player_stats", key);
        // Returns def when no float is stored under the key, including when the key holds another
        // type. The 0.0 default of getOrDefault applies only after the has check has passed.
        return !player.getPersistentDataContainer().has(namespacedKey, PersistentDataType.FLOAT) ? def : player.getPersistentDataContainer().getOrDefault(namespacedKey, PersistentDataType.FLOAT, 0.0F);
    }
}
