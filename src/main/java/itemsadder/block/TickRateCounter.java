/*
 * Turns a running event count into a per-second rate averaged over recent seconds, using a
 * repeating scheduler task.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.LinkedList;
import java.util.Queue;

import org.bukkit.Bukkit;

public class TickRateCounter {
    volatile int tickCounter;
    volatile int perSecond;
    Queue<Integer> samples = new LinkedList<>();

    public TickRateCounter() {
        // Every 20 ticks the count is queued and reset. Once five samples exist, perSecond becomes
        // their integer average and the oldest is dropped. Counts 10, 12, 8, 10 and 11 give 51 / 5
        // = 10. perSecond stays 0 for about the first four seconds.
        Bukkit.getScheduler().runTaskTimer(Main.getInstance(), () -> {
            samples.add(tickCounter);
            if (samples.size() > 4) {
                int acc = 0;
                for (Integer sample : samples) {
                    acc += sample;
                }
                perSecond = acc / samples.size();
                samples.remove();
            }

            tickCounter = 0;
        }, 20, 20);
    }

    public void increment() {
        tickCounter++;
    }
}
