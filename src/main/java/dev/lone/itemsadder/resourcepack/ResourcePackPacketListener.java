/*
 * Intercepts outgoing add-resource-pack packets per player. When the packet URL equals the host
 * strategy's URL the player is marked SERVER_SENT, and in the configuration phase the packet's
 * required flag and prompt text are rewritten; packets with any other URL count as another
 * plugin's and may be cancelled. In both cases a ResourcePackSendEvent is fired on the main
 * thread, its flag telling whether the pack was this server's own.
 */
package dev.lone.itemsadder.resourcepack;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.ResourcePackSendEvent;

import itemsadder.block.NoPackHost;
import itemsadder.block.ComponentConverter;
import itemsadder.block.PluginLogger;
import itemsadder.block.SchedulerUtils;
import itemsadder.block.EventRegistrar;
import itemsadder.block.ItemsAdderSettings;

import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class ResourcePackPacketListener extends PacketAdapter {
    final ResourcePackManager resourcePackManager;

    ResourcePackPacketListener(ResourcePackListener resourcePackListener, Plugin plugin, com.comphenix.protocol.events.ListenerPriority listenerPriority, PacketType[] types, ResourcePackManager resourcePackManager) {
        super(plugin, listenerPriority, types);
        this.resourcePackManager = resourcePackManager;
    }

    @Override
    public void onPacketSending(PacketEvent e) {
        // With NoPackHost every packet passes untouched and no event is fired.
        if (resourcePackManager.hostStrategy instanceof NoPackHost)
            return;

        PacketContainer packet = e.getPacket();
        PacketType packetType = e.getPacketType();
        Player player = e.getPlayer();

        // Fields are read by position: the first UUID, then the first two strings as URL and hash.
        UUID packUUID = packet.getUUIDs().read(0);
        String url = packet.getStrings().read(0);
        String hash = packet.getStrings().read(1);

        if (ItemsAdderSettings.logPlayerResourcePackInstall)
            PluginLogger.log("Installing resourcepack: " + player.getName() + " | " + url + " | " + packUUID + " | " + hash);

        // Ownership is decided by exact string equality, so any difference in the URL text makes
        // the pack count as foreign.
        if (url.equals(resourcePackManager.hostStrategy.getUrl())) {
            // In configuration, the required flag becomes true only when kick-on-decline is on and
            // the player is temporary or lacks the bypass permission; with kick on and the
            // permission held, it is false.
            resourcePackManager.setStatus(player, ResourcePackStatus.SERVER_SENT);

            // Set the resourcepack popup message.
            if (packetType.getProtocol() == PacketType.Protocol.CONFIGURATION) {
                // Make the resourcepack mandatory
                packet.getBooleans().write(0, ItemsAdderSettings.kickOnPackDecline && (e.isPlayerTemporary() || !player.hasPermission("ia.resourcepack.bypasskick")));
                // The prompt text is built per player from the language file and written as the
                // packet's fifth field, wrapped in an Optional.
                Component component = ComponentConverter.fromString(Main.langFile.getPlayerMessage("resourcepack-popup-message", player));
                packet.getModifier().write(4, Optional.of(ComponentConverter.toNative(component)));
            }
            // Packet events can arrive off the main thread, so the Bukkit event is then scheduled
            // with runSync instead of called directly.
            if (e.isAsync())
                SchedulerUtils.runSync(() -> EventRegistrar.callEvent(new ResourcePackSendEvent(player, url, hash, true)));
            else
                EventRegistrar.callEvent(new ResourcePackSendEvent(player, url, hash, true));

        } else {
            if (e.isAsync())
                SchedulerUtils.runSync(() -> EventRegistrar.callEvent(new ResourcePackSendEvent(player, url, hash, false)));
            else
                EventRegistrar.callEvent(new ResourcePackSendEvent(player, url, hash, false));

            // Foreign packs are filtered only with auto-apply on: cancelled unless other plugins'
            // packs are allowed, with a warning or info log when notification is on.
            if (ItemsAdderSettings.autoApplyPack) {
                if (!ItemsAdderSettings.allowOtherPluginsPacks) {
                    e.setCancelled(true);
                    if (ItemsAdderSettings.notifyOtherPluginsPacks)
                        PluginLogger.warn("Another plugin sent a resourcepack. Cancelling it. URL: " + ChatColor.GRAY + url);
                } else if (ItemsAdderSettings.notifyOtherPluginsPacks)
                    PluginLogger.log(ChatColor.AQUA + "Another plugin sent a resourcepack. URL: " + ChatColor.GRAY + url);
            }
        }
    }
}
