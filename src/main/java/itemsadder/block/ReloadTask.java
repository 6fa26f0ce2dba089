package itemsadder.block;

import org.bukkit.scheduler.BukkitTask;

import java.util.function.Consumer;

/**
 * The registry's periodic task (every 45 minutes).
 */
public class ReloadTask implements Consumer<BukkitTask> {
    private final ItemRegistry registry;

    public ReloadTask(ItemRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void accept(BukkitTask task) {
        // What the periodic task did is not in the tree; it only runs while content is loaded.
        if (!registry.isLoaded()) return;
    }
}
