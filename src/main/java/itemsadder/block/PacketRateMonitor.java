package itemsadder.block;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;

public class PacketRateMonitor
{
    /**
     * The map is a plain HashMap, written by recordPacket and read from the async timer, both
     * synchronized on the class.
     */
    public static HashMap<String, PacketRateMonitor> statsByKey = new HashMap<>();

    public static synchronized void recordPacket(String key)
    {
        PacketRateMonitor stats = statsByKey.computeIfAbsent(key, k -> new PacketRateMonitor());
        stats.packetCount++;
    }

    static
    {
        // Runs every 20 ticks after a 20 tick delay, asynchronously, as soon as the class is first
        // loaded.
        Bukkit.getScheduler().runTaskTimerAsynchronously(Main.getPlugin2(), PacketRateMonitor::printStats, 20, 20);
    }

    static synchronized void printStats()
    {
        System.out.println("--------");
        System.out.println("Avg packets sent last 1 second.");
        float avgTotal = 0f;
        for (Map.Entry<String, PacketRateMonitor> entry : statsByKey.entrySet())
        {
            float avg = entry.getValue().getAverageRate();
            System.out.println(entry.getKey() + " | " + avg);

            avgTotal += avg;
            // Counts reset after each print, so every line shows one period's packets blended into
            // the running average.
            entry.getValue().packetCount = 0;
        }
        System.out.println("# Total AVG: " + avgTotal);
        System.out.println("--------");
    }

    /**
     * Starts at 0 because the first recordPacket creates the entry and then increments it.
     */
    public int packetCount = 0;

    public float getAverageRate()
    {
        // Each call updates the average, so reading it twice in one period smooths twice.
        averageRate = smooth(packetCount, averageRate);
        return averageRate;
    }
    float averageRate = 1;

    // 0 converges slowly, 1 converges instantly.
    final static float smoothFactor = 0.75f;
    static float smooth(float value, float avg)
    {
        // With factor 0.75, an average of 1 and a count of 9 gives 1 + 0.75 * 8 = 7.
        return avg + smoothFactor * (value - avg);
    }
}
