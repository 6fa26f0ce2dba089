// Stand-in for the game server API (org.bukkit.plugin): only what the plug-in calls.
package org.bukkit.plugin;

import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** One registered handler: listener, executor, priority, owner and ignoreCancelled. */
public class RegisteredListener {
    private static final AtomicLong SEQ = new AtomicLong();
    private final Listener listener;
    private final EventExecutor executor;
    private final EventPriority priority;
    private final Plugin plugin;
    private final boolean ignoreCancelled;
    /** Registration order, so that handlers of one priority run in the order they were added. */
    final long seq = SEQ.incrementAndGet();

    public RegisteredListener(Listener listener, EventExecutor executor, EventPriority priority, Plugin plugin, boolean ignoreCancelled) {
        this.listener = listener;
        this.executor = executor;
        this.priority = priority;
        this.plugin = plugin;
        this.ignoreCancelled = ignoreCancelled;
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    public long getSequence() {
        return seq;
    }

    public void callEvent(Event event) throws Exception {
        if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
        executor.execute(listener, event);
    }
}
