package itemsadder.block;

import org.bukkit.event.Listener;

/**
 * A Listener that can also drop its registration and cancel its scheduled tasks.
 */
public interface ListenerModule extends Listener {

    default void onDisable() {}

    /**
     * A call method to cancel all tasks and unregister our listeners.
     */
    default void unregister() {
        // Tasks are cancelled by class, so every task scheduled for this class is stopped, not
        // only this instance's.
        EventRegistrar.unregister(this);
        SchedulerUtils.cancelTasksOf(this.getClass());
    }

    /**
     * A call method to unregister any listener.
     */
    static boolean unregisterListener(ListenerModule listener) {
        if (listener != null)
            listener.unregister();
        // Always returns true, even when the listener is null.
        return true;
    }
}
