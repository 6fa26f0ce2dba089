// Stand-in for the game server API (org.bukkit.event.server): only what the plug-in calls.
package org.bukkit.event.server;

import java.util.Set;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BroadcastMessageEvent extends ServerEvent implements Cancellable {
    private Component message;
    private Set<CommandSender> recipients;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public BroadcastMessageEvent(boolean isAsync, Component message, Set<CommandSender> recipients) {
        super(isAsync);
        this.message = message;
        this.recipients = recipients;
    }

    public Component getMessage() {
        return message;
    }

    public Component message() {
        return message;
    }

    public void message(Component message) {
        this.message = message;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
