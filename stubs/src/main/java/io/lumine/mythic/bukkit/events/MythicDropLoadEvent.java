// Stand-in for MythicMobs (io.lumine.mythic): fired when a drop line names a drop MythicMobs doesn't have.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.core.drops.CustomDrop;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MythicDropLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final MythicLineConfig config;
    private final CustomDrop container;
    private IItemDrop drop;

    public MythicDropLoadEvent(MythicLineConfig config) {
        this.config = config;
        this.container = new CustomDrop(config.getLine());
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public CustomDrop getContainer() {
        return container;
    }

    public void register(IItemDrop drop) {
        this.drop = drop;
    }

    public IItemDrop getRegistered() {
        return drop;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
