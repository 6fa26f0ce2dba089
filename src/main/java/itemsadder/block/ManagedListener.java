package itemsadder.block;

import dev.lone.itemsadder.Main;

/**
 * A listener module that registers itself; unregister comes from ListenerModule.
 */
public interface ManagedListener extends ListenerModule {
    default void register() {
        EventRegistrar.register(this, Main.getInstance());
    }

    default void register(org.bukkit.plugin.Plugin plugin) {
        EventRegistrar.register(this, plugin);
    }
}
