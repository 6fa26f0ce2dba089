package itemsadder.block;

import org.bukkit.plugin.Plugin;

/**
 * Listener module made afresh on each load; the item events themselves run through
 * ItemEventListener's handlers.
 */
public class ItemStateListener implements ListenerModule {
    final ItemRegistry registry;

    public ItemStateListener(Plugin plugin, ItemRegistry registry) {
        this.registry = registry;
        EventRegistrar.registerIfAbsent(this, plugin);
    }
}
