/*
 * Keeps a custom trident's item display on the trident right after launch. Each run moves the
 * display to the trident's oriented location, and the task cancels itself on its 20th run, or
 * sooner once the trident is on the ground or no longer valid.
 */
package itemsadder.block;

import java.util.function.Consumer;

import org.bukkit.entity.Trident;
import org.bukkit.scheduler.BukkitRunnable;

class TridentTickTask implements Consumer<BukkitRunnable> {
    int ticks;
    final Trident trident;
    final TridentEntry entry;

    TridentTickTask(TridentHandler owner, Trident trident, TridentEntry entry) {
        this.trident = trident;
        this.entry = entry;
        this.ticks = 0;
    }

    public void run(BukkitRunnable task) {
        this.ticks++;
        if (ticks < 20 && !trident.isOnGround() && trident.isValid()) {
            PacketManager.getService().moveEntity(entry.display, TridentHandler.orientDisplay(trident.getLocation()));
            return;
        }
        task.cancel();
    }

    @Override
    public void accept(BukkitRunnable task) {
        run(task);
    }

}
