/*
 * Bridges Bukkit player events and a ProtocolLib packet listener to the shared
 * ResourcePackManager. The constructor builds the packet listener for play and configuration
 * ADD_RESOURCE_PACK packets; register hooks both the Bukkit handlers and that packet listener, and
 * unregister removes both. On join it hands off to the manager's host strategy, on each client
 * pack status it updates the manager's per-player status, may kick the player per config, then
 * locks or unlocks them through the manager's lock listener. Quit clears the stored status.
 */
package dev.lone.itemsadder.resourcepack;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketListener;

import dev.lone.itemsadder.Main;

import itemsadder.block.PacketManager;
import itemsadder.block.ResourcePackHost;
import itemsadder.block.NoPackHost;
import itemsadder.block.UnknownHost;
import itemsadder.block.PluginLogger;
import itemsadder.block.EventRegistrar;
import itemsadder.block.ItemsAdderSettings;
import itemsadder.block.ManagedListener;

import java.text.MessageFormat;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.plugin.Plugin;

public class ResourcePackListener implements ManagedListener {
    private PacketListener packetListener = null;
    private final ResourcePackManager resourcePackManager;

    public ResourcePackListener(ResourcePackManager resourcePackManager) {
        this.resourcePackManager = resourcePackManager;
        // Both protocol phases are watched, so packs sent while configuring and while in play both
        // reach the packet listener.
        PacketType[] types = {
                PacketType.Play.Server.ADD_RESOURCE_PACK,
                PacketType.Configuration.Server.ADD_RESOURCE_PACK
        };

        // HIGHEST priority makes it run after lower-priority ProtocolLib listeners, so it can
        // still rewrite or cancel the packet they leave.
        packetListener = new ResourcePackPacketListener(this, Main.getInstance(), ListenerPriority.HIGHEST, types, resourcePackManager);
    }

    public void register(Plugin plugin) {
        EventRegistrar.registerIfAbsent(this, plugin);
        PacketManager.addListener(packetListener);
    }

    @Override
    public void unregister() {
        EventRegistrar.unregister(this);
        PacketManager.removeListener(packetListener);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // The welcome goes out before the early returns, so it is sent even when the pack was
        // already applied before join.
        if (resourcePackManager.hostStrategy instanceof UnknownHost)
            ResourcePackHost.sendWelcome(e.getPlayer());

        if (ItemsAdderSettings.applyPackBeforeJoin) return; // We already applied the pack
        if (resourcePackManager.hostStrategy instanceof NoPackHost) return; // no or manual host

        // Reached only when the pack is applied on join and the strategy is neither NoPackHost nor
        // skipped by the settings above.
        resourcePackManager.hostStrategy.onPlayerJoin(e);
    }

    @EventHandler
    public void onResourcePackStatus(PlayerResourcePackStatusEvent e) {

        // ACCEPTED, SUCCESSFULLY_LOADED, DECLINED and FAILED_DOWNLOAD record a status; DISCARDED,
        // INVALID_URL and FAILED_RELOAD leave the stored status as it was.
        switch (e.getStatus()) {
            case ACCEPTED -> resourcePackManager.setStatus(e.getPlayer(), ResourcePackStatus.PLAYER_DOWNLOADING);
            case SUCCESSFULLY_LOADED -> resourcePackManager.setStatus(e.getPlayer(), ResourcePackStatus.INSTALLED);
            case DECLINED -> {
                // Players with the bypass permission are not kicked; the DECLINED status is
                // recorded whether or not the kick happened.
                if (Main.configFile.getBoolean("resource-pack.kick-player-on-decline") && !e.getPlayer().hasPermission("ia.resourcepack.bypasskick"))
                    e.getPlayer().kickPlayer(Main.langFile.getMessage("resourcepack-kick-declined"));
                resourcePackManager.setStatus(e.getPlayer(), ResourcePackStatus.DECLINED);
            }
            case FAILED_DOWNLOAD -> {
                // The fail-kick config key is shared by FAILED_DOWNLOAD, DISCARDED and
                // FAILED_RELOAD, each with its own kick message.
                if (Main.configFile.getBoolean("resource-pack.kick-player-on-fail") && !e.getPlayer().hasPermission("ia.resourcepack.bypasskick"))
                    e.getPlayer().kickPlayer(Main.langFile.getMessage("resourcepack-error-failed-download"));
                resourcePackManager.setStatus(e.getPlayer(), ResourcePackStatus.FAILED_DOWNLOAD);
            }
            case DISCARDED -> {
                if (Main.configFile.getBoolean("resource-pack.kick-player-on-fail") && !e.getPlayer().hasPermission("ia.resourcepack.bypasskick"))
                    e.getPlayer().kickPlayer(Main.langFile.getMessage("resourcepack-error-discarded"));
            }
            case INVALID_URL -> {
                // An invalid URL never kicks; the player gets a message and the log records the
                // player name and pack UUID.
                e.getPlayer().sendMessage(Main.langFile.getMessage("resourcepack-error-invalid-url"));
                PluginLogger.warn(MessageFormat.format("Invalid resourcepack URL. Failed to apply it to player {0}", e.getPlayer().getName()));
                PluginLogger.warn(MessageFormat.format("Pack UUID: {0}", e.getID()));
            }
            case FAILED_RELOAD -> {
                if (Main.configFile.getBoolean("resource-pack.kick-player-on-fail") && !e.getPlayer().hasPermission("ia.resourcepack.bypasskick"))
                    e.getPlayer().kickPlayer(Main.langFile.getMessage("resourcepack-error-failed-reload"));
            }
        }

        // A kick above may have taken the player offline, in which case no lock or unlock is
        // attempted.
        if (e.getPlayer().isOnline()) {
            switch (e.getStatus()) {
                // ACCEPTED is the only status that locks; each status listed after it unlocks, and
                // any unlisted status does neither.
                case ACCEPTED -> resourcePackManager.lockListener.lockPlayer(e.getPlayer());
                case SUCCESSFULLY_LOADED, DECLINED, FAILED_DOWNLOAD, DISCARDED, INVALID_URL,
                        FAILED_RELOAD ->
                                resourcePackManager.lockListener.unlockPlayer(e.getPlayer());
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // Removing the entry means a rejoining player reads as NONE until new pack events arrive.
        resourcePackManager.removeStatus(e.getPlayer());
    }
}
