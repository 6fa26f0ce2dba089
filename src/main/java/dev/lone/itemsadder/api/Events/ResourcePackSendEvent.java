package dev.lone.itemsadder.api.Events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * A resource pack is being sent to a player; isItemsAdderPack tells whether it is this plug-in's.
 */
public class ResourcePackSendEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final String url;
    private final String hash;
    private final boolean itemsAdderPack;

    public ResourcePackSendEvent(Player player, String url, String hash, boolean itemsAdderPack) {
        super(player);
        this.url = url;
        this.hash = hash;
        this.itemsAdderPack = itemsAdderPack;
    }
}
