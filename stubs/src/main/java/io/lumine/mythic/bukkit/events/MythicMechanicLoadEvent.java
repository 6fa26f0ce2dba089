// Stand-in for MythicMobs (io.lumine.mythic): fired when a skill line names a mechanic MythicMobs doesn't have.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.mechanics.CustomMechanic;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MythicMechanicLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final String mechanicName;
    private final MythicLineConfig config;
    private final CustomMechanic container;
    private SkillMechanic mechanic;

    public MythicMechanicLoadEvent(SkillExecutor manager, MythicLineConfig config) {
        this.mechanicName = config.getKey();
        this.config = config;
        this.container = new CustomMechanic(manager, config.getLine(), config);
    }

    public String getMechanicName() {
        return mechanicName;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public CustomMechanic getContainer() {
        return container;
    }

    public void register(SkillMechanic mechanic) {
        this.mechanic = mechanic;
    }

    public SkillMechanic getRegistered() {
        return mechanic;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
