package dev.lone.itemsadder.api.Events;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * A player's emote stopped or finished.
 */
public class PlayerEmoteEndEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public enum Cause {
        STOP,
        FINISHED
    }

    private final String emoteName;
    private final Cause cause;

    public PlayerEmoteEndEvent(Player player, String emoteName, Cause cause) {
        super(player, !Bukkit.isPrimaryThread());
        this.emoteName = emoteName;
        this.cause = cause;
    }
}
