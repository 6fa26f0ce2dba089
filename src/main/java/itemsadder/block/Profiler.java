/*
 * Times named sections with Stopwatches kept in insertion order, and logs them when benchmarking
 * is enabled. beginSection saves the current section before starting the next, so sections run
 * back to back. Reusing a name replaces its stopwatch but keeps its original position.
 */
package itemsadder.block;

import java.util.LinkedHashMap;

import org.bukkit.ChatColor;

public class Profiler {
    LinkedHashMap sections;
    Stopwatch currentTimer;

    public Profiler() {
        sections = new LinkedHashMap();
    }
    
    public void switchSection(String name, boolean endLast) {
        // The size check skips saving when the map is empty, as on the first section.
        if (endLast && sections.size() > 0) {
            this.stopCurrent();
        }
        this.currentTimer = new Stopwatch();
        this.sections.put(name, this.currentTimer);
    }
    
    public void stopCurrent() {
        this.currentTimer.save();
    }

    public void beginSection(String name) {
        this.switchSection(name, true);
    }
    
    public void saveSection(String name) {
        LinkedHashMap sections = this.sections;
        ((Stopwatch) sections.get(name)).save();
    }

    public Stopwatch getSection(String name) {
        return (Stopwatch) this.sections.get(name);
    }
    
    public void logTimings() {
        if (ItemsAdderSettings.benchmarkEnabled) {
            new LinkedHashMap<String, Stopwatch>(this.sections).forEach((sectionName, stopwatch) -> {
                long elapsedMillis = stopwatch.getSavedElapsed();
                String color = "";
                // The colour checks run in rising order, so the highest threshold passed wins: 180
                // ms shows yellow, 220 ms dark red and 300 ms red. 100 ms or less stays
                // uncoloured.
                if (elapsedMillis > 100L) {
                    color = ChatColor.GOLD.toString();
                }
                if (elapsedMillis > 150L) {
                    color = ChatColor.YELLOW.toString();
                }
                if (elapsedMillis > 200L) {
                    color = ChatColor.DARK_RED.toString();
                }
                if (elapsedMillis > 250L) {
                    color = ChatColor.RED.toString();
                }
                PluginLogger.log("" + sectionName + " took " + color + elapsedMillis + "ms");
            });
        }
    }

    public void clear() {
        this.sections.clear();
    }
}
