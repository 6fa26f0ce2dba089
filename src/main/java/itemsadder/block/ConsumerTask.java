/*
 * Synchronous Bukkit task passing itself to its consumer on each run; runTimerConsumer schedules
 * it as a repeating timer.
 */
package itemsadder.block;

import java.util.function.Consumer;

import org.bukkit.scheduler.BukkitRunnable;

class ConsumerTask extends BukkitRunnable {
    final Consumer consumer;

    ConsumerTask(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void run() {
        consumer.accept(this);
    }
}
