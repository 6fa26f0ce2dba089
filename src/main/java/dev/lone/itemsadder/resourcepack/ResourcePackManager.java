/*
 * Owns the server's resource-pack state: picks a host strategy from settings, builds the pack
 * dispatcher, registers the lock listener and, unless no host is configured, the event and packet
 * listener. It keeps a per-player ResourcePackStatus map that those listeners update as packets go
 * out and client statuses come back, and that other code reads through getStatus and isInstalled.
 * shutdown refreshes the pack through the host and then unregisters the listeners.
 */
package dev.lone.itemsadder.resourcepack;

import dev.lone.itemsadder.Main;

import itemsadder.block.ResourcePackHost;
import itemsadder.block.ExternalPackHost;
import itemsadder.block.LegacyExternalHost;
import itemsadder.block.LobFilePackHost;
import itemsadder.block.NoPackHost;
import itemsadder.block.ServerPackHost;
import itemsadder.block.UnknownHost;
import itemsadder.block.PluginLogger;
import itemsadder.block.ItemsAdderSettings;
import itemsadder.block.ResourcePackHostType;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public class ResourcePackManager {
    public final ResourcePackLockListener lockListener;
    public ResourcePackBuilder2 packDispatcher;
    public ResourcePackHost hostStrategy;
    @Nullable
    public ResourcePackListener packListener = null;
    /**
     * Weak keys let entries go away with their Player. Quit also removes them explicitly. The pack
     * packet listener sets statuses from the sending thread, so the map is synchronized.
     */
    private final Map<Player, ResourcePackStatus> playerStatuses = Collections.synchronizedMap(new WeakHashMap<>());

    public ResourcePackManager(Plugin plugin) {
        // Each host type maps to one strategy; any other value falls back to UnknownHost, which
        // makes ResourcePackListener send a welcome on join.
        switch (ItemsAdderSettings.resourcePackHostType) {
            case LOBFILE -> hostStrategy = new LobFilePackHost(plugin, this);
            case AUTO_EXTERNAL_LEGACY -> hostStrategy = new LegacyExternalHost(plugin, this);
            case EXTERNAL -> hostStrategy = new ExternalPackHost(plugin, this);
            case SELF_HOST -> hostStrategy = new ServerPackHost(plugin, this);
            case NO_HOST -> {
                hostStrategy = new NoPackHost(plugin, this);
                PluginLogger.warn(" ");
                PluginLogger.warn("'no-host' selected. You have to handle the pack upload and apply manually or using another plugin.");
                PluginLogger.warn(" ");
            }
            default -> hostStrategy = new UnknownHost(plugin, this);
        }

        packDispatcher = new ResourcePackBuilder2(this);
        lockListener = new ResourcePackLockListener();
        lockListener.register();
        if (packListener != null)
            packListener.unregister();

        // With NO_HOST no ResourcePackListener exists, so join handling, status tracking from
        // client events and packet rewriting all stay off.
        if (ItemsAdderSettings.resourcePackHostType != ResourcePackHostType.NO_HOST) {
            packListener = new ResourcePackListener(this);
            packListener.register(plugin);
        }

        // After a reload, each online player without a stored status is marked INSTALLED, as the
        // log line states, rather than left at NONE.
        if (Main.wasReloaded()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!playerStatuses.containsKey(player)) {
                    PluginLogger.warn("Setting player resourcepack status to installed because the plugin was reloaded.");
                    this.setStatus(player, ResourcePackStatus.INSTALLED);
                }
            }
        }
    }

    /**
     * NONE is never stored: it removes the entry, and getStatus then reports NONE through its
     * missing-key path.
     */
    public void setStatus(Player player, ResourcePackStatus resourcePackStatus) {
        if (resourcePackStatus == ResourcePackStatus.NONE) {
            playerStatuses.remove(player);
            return;
        } else {
            playerStatuses.put(player, resourcePackStatus);
        }
    }

    public void removeStatus(Player player) {
        playerStatuses.remove(player);
    }

    public ResourcePackStatus getStatus(Player player) {
        // A missing key reads as NONE, matching setStatus, which never stores NONE.
        if (!playerStatuses.containsKey(player)) {
            return ResourcePackStatus.NONE;
        }
        return playerStatuses.get(player);
    }

    public boolean isInstalled(Player player) {
        // A single lookup; a missing entry counts as not installed.
        ResourcePackStatus status = playerStatuses.get(player);
        if (status == null)
            return false;
        return status == ResourcePackStatus.INSTALLED;
    }

    public void shutdown() {
        // The host is refreshed first, then the event and packet listener if one was made, then
        // the lock listener.
        hostStrategy.refreshPack();
        if (packListener != null)
            packListener.unregister();
        lockListener.unregister();
    }
}
