// Stand-in for MythicMobs (io.lumine.mythic): fired when a line names a targeter MythicMobs doesn't have.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.targeters.ISkillTargeter;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MythicTargeterLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final MythicLineConfig config;
    private ISkillTargeter targeter;

    public MythicTargeterLoadEvent(MythicLineConfig config) {
        this.config = config;
    }

    public String getTargeterName() {
        return config.getKey();
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public void register(ISkillTargeter targeter) {
        this.targeter = targeter;
    }

    public ISkillTargeter getRegistered() {
        return targeter;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
