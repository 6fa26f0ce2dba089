// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5.event): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5.event;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;

public class CraftEventFactory {
    /** Fires an event through the plug-in manager once the server runs. */
    public static <T extends Event> T callEvent(T event) {
        if (Bukkit.getServer() != null) Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /** A mob changing a block: the stand-in has no event for it, so the change goes ahead unless cancelled. */
    public static boolean callEntityChangeBlockEvent(net.minecraft.world.entity.Entity entity, net.minecraft.core.BlockPos pos,
            net.minecraft.world.level.block.state.BlockState newState, boolean cancelled) {
        return !cancelled;
    }
}
