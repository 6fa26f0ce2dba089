// Stand-in for the game server API (org.bukkit.event.world): only what the plug-in calls.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.HandlerList;

public class ChunkUnloadEvent extends ChunkEvent {
    private boolean saveChunk;
    private static final HandlerList handlers = new HandlerList();

    public ChunkUnloadEvent(Chunk chunk, boolean saveChunk) {
        super(chunk);
        this.saveChunk = saveChunk;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
