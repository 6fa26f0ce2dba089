/*
 * Task that passes itself to its consumer on each run so the consumer can cancel it; runAsyncTimer
 * repeats it off the main thread.
 */
package itemsadder.block;

import java.util.function.Consumer;

import org.bukkit.scheduler.BukkitRunnable;

class AsyncTimerConsumerTask extends BukkitRunnable {
    final Consumer consumer;

    AsyncTimerConsumerTask(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void run() {
        consumer.accept(this);
    }
}
