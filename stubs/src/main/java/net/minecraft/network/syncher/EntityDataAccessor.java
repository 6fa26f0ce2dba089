// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.syncher;

import java.util.concurrent.atomic.AtomicInteger;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    /** A new accessor with the next free id. */
    public static <T> EntityDataAccessor<T> next() {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), new EntityDataSerializer<T>() { });
    }
}
