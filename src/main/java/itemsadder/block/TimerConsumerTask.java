/*
 * Synchronous Bukkit task passing itself to its consumer; runTimerConsumerTask schedules it
 * repeating without recording it.
 */
package itemsadder.block;

import java.util.function.Consumer;

import org.bukkit.scheduler.BukkitRunnable;

class TimerConsumerTask extends BukkitRunnable {
    final Consumer consumer;

    TimerConsumerTask(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void run() {
        consumer.accept(this);
    }
}
