// Stand-in for the game server API (org.bukkit.event.player): only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    private Entity caught;
    private FishHook hookEntity;
    private EquipmentSlot hand;
    private State state;
    private boolean cancelled;
    private static final HandlerList handlers = new HandlerList();

    public PlayerFishEvent(Player player, Entity caught, FishHook hookEntity, EquipmentSlot hand, State state) {
        super(player);
        this.caught = caught;
        this.hookEntity = hookEntity;
        this.hand = hand;
        this.state = state;
    }

    public Entity getCaught() {
        return caught;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public State getState() {
        return state;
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

    public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE, LURED }
}
