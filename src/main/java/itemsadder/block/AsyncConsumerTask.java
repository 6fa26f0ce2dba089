/*
 * Bukkit task that hands itself to its stored consumer when run, so the consumer can cancel it;
 * runAsyncConsumer starts it off the main thread.
 */
package itemsadder.block;

import java.util.function.Consumer;

import org.bukkit.scheduler.BukkitRunnable;

class AsyncConsumerTask extends BukkitRunnable {
    final Consumer consumer;

    AsyncConsumerTask(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void run() {
        consumer.accept(this);
    }
}
