/*
 * Stores per-player float values in one NBT file per player UUID, held in a synchronized map while
 * the player is present. onEnter loads or recreates the file, and the value methods read and write
 * it in memory. A per-file flag, set on each real change, marks the files that need writing. Files
 * are written asynchronously when a player quits or a world saves (at most every ten seconds), and
 * synchronously when this plugin is disabled.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NFile;

import dev.lone.itemsadder.Main;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.world.WorldSaveEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class PlayerStatsManager
extends CustomListener
implements ListenerModule {
    /**
     * Maps each player UUID to a FileState. The map is shared between the server thread and the
     * asynchronous save tasks, which is why it uses the synchronized wrapper.
     */
    protected final Map playerStats = Collections.synchronizedMap(new HashMap<>());
    /**
     * Starts at 0, so the first world save after startup always triggers a save.
     */
    long lastWorldSaveTime = 0L;

    public PlayerStatsManager(Plugin plugin, ItemRegistry registry) {
        super(plugin, registry);
        EventRegistrar.registerIfAbsent(this, plugin);
    }

    @Override
    public void onEnter(Player p) {
        // The file lives at storageFolder + players/stats/<uuid>.nbt.
        File file = new File(ItemRegistry.storageFolder + "players/stats/" + p.getUniqueId().toString() + ".nbt");
        try {
            this.playerStats.put(p.getUniqueId(), new FileState(new NFile(file)));
        }
        catch (Exception e) {
            this.plugin.getLogger().log(Level.SEVERE, ChatColor.RED + "Error loading player stats file '" + p.getName() + "' " + ChatColor.AQUA + p.getUniqueId() + ChatColor.RED + ": " + ChatColor.YELLOW + e.getMessage());
            e.printStackTrace();
            // Move the unreadable file aside and start a fresh one at the original path.
            try {
                File corruptedFile = new File(ItemRegistry.storageFolder + "players/stats/" + p.getUniqueId().toString() + ".nbt");
                // The moved file is named with the UUID plus the current time in milliseconds, so
                // earlier corrupted copies are not overwritten. If the move or the new load fails,
                // no entry is stored, so canEnter stays false and reads return their defaults.
                FileUtils.moveFile(file, new File(ItemRegistry.storageFolder + "players/stats/corrupted/" + p.getUniqueId().toString() + "___" + System.currentTimeMillis() + ".nbt"));
                this.playerStats.put(p.getUniqueId(), new FileState(new NFile(corruptedFile)));
                this.plugin.getLogger().log(Level.SEVERE, "Moved corrupted file to 'corrupted' folder and re-generated new one.");
            }
            catch (Exception e2) {
                this.plugin.getLogger().log(Level.SEVERE, ChatColor.RED + "Error Re-generating player stats file '" + p.getName() + "' " + ChatColor.AQUA + p.getUniqueId().toString() + ChatColor.RED + ": " + ChatColor.YELLOW + e2.getMessage());
                e2.printStackTrace();
            }
        }
    }

    @Override
    public boolean canEnter(Player p) {
        // A player counts as entered only once a FileState has been stored for their UUID.
        return this.playerStats.containsKey(p.getUniqueId());
    }

    @Override
    public boolean handle(Player p, String key) {
        // Reports whether the player's loaded file contains the key.
        return ((FileState)this.playerStats.get(p.getUniqueId())).file.hasKey(key);
    }

    @Override
    public void handleValue(Player p, String key, float value) {
        if (!this.canEnter(p)) {
            return;
        }
        FileState state = (FileState)this.playerStats.get(p.getUniqueId());
        NFile stats = state.file;
        // Writing an unchanged value is skipped so it does not flag the file for saving; only an
        // actual change sets the loaded flag.
        if (stats.hasKey(key) && stats.getFloat(key) == value) {
            return;
        }
        state.setLoaded(true);
        stats.setFloat(key, value);
    }

    @Override
    @Nullable
    public Float getFloatValue(Player p, String key, @Nullable Float defaultValue) {
        if (!this.canEnter(p)) {
            return defaultValue;
        }
        NFile stats = ((FileState)this.playerStats.get(p.getUniqueId())).file;
        if (stats.hasKey(key)) {
            return stats.getFloat(key);
        }
        return defaultValue;
    }

    @Override
    void removeUuid(UUID uuid) {
        // Files with no changes are dropped from the map at once, without being written.
        FileState fileState = (FileState)this.playerStats.get(uuid);
        if (fileState != null) {
            if (!fileState.isLoaded()) {
                this.playerStats.remove(uuid);
                return;
            }
            // Changed files are saved off the server thread. The entry is removed only after a
            // successful save, so after an IOException it stays in the map with its flag still
            // set.
            SchedulerUtils.runAsync(() -> {
                try {
                    fileState.file.save();
                    fileState.setLoaded(false);
                    this.playerStats.remove(uuid);
                }
                catch (IOException e) {
                    PluginLogger.error("Error saving player stats: " + uuid, e);
                }
            });
        }
    }

    @Override
    public void reset() {
        int total = 0;
        Map snapshot;
        // Copying the map under its lock lets the save loop run without holding that lock while
        // files are written.
        synchronized (this.playerStats) {
            snapshot = new HashMap<>(this.playerStats);
        }
        for (Map.Entry entry : (Set<Map.Entry>) snapshot.entrySet()) {
            try {
                FileState fileState = (FileState)entry.getValue();
                if (!fileState.isLoaded()) continue;
                fileState.file.save();
            }
            catch (IOException e) {
                PluginLogger.error("Error saving player stats: " + entry.getKey(), e);
            }
            // total counts every flagged file, including one whose save threw. The flag is not
            // cleared here, so the same file is written again on the next save.
            ++total;
        }
        if (Main.configFile.getBoolean("debug.player-stats.log-save")) {
            PluginLogger.log(ChatColor.YELLOW + "Saved " + total + " player stats files");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            // true runs the save on a Bukkit async task; false saves on the calling thread.
            Bukkit.getServer().getScheduler().runTaskAsynchronously(this.plugin, this::reset);
        } else {
            this.reset();
        }
    }

    @EventHandler
    void onPlayerQuit(PlayerQuitEvent event) {
        this.removeUuid(event.getPlayer().getUniqueId());
    }

    // Saves at most once every ten seconds, however often the worlds are saved.
    @EventHandler
    void onWorldSave(WorldSaveEvent event) {
        if (System.currentTimeMillis() - this.lastWorldSaveTime <= 10000L) {
            return;
        }
        this.lastWorldSaveTime = System.currentTimeMillis();
        this.setEnabled(true);
    }

    @EventHandler
    void onPluginDisable(PluginDisableEvent event) {
        // Disable events fire for every plugin, so only this plugin's own disable triggers the
        // final synchronous save.
        if (!event.getPlugin().getName().equals(this.plugin.getName())) {
            return;
        }
        this.reset();
    }
}
