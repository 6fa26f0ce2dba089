package itemsadder.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;

/**
 * The worlds listed in blocks.worlds. An empty list or "*" allows every world; "name*" matches by
 * prefix and a leading "!" excludes. With only "!" patterns every other world is allowed. Results
 * are kept per loaded world.
 */
public class WorldFilter {
    private final List<String> patterns;
    private final boolean allWorlds;
    private final Map<String, Boolean> loaded = new HashMap<>();

    public WorldFilter(List<String> patterns) {
        this.patterns = patterns;
        this.allWorlds = patterns.isEmpty() || patterns.contains("*");
    }

    public boolean isAllowed(World world) {
        if (this.allWorlds) {
            return true;
        }
        return this.loaded.computeIfAbsent(world.getName(), this::matches);
    }

    public boolean isWorldAllowed(World world) {
        return isAllowed(world);
    }

    public void onWorldLoad(World world) {
        this.loaded.put(world.getName(), matches(world.getName()));
    }

    public void onWorldUnload(World world) {
        this.loaded.remove(world.getName());
    }

    private boolean matches(String name) {
        boolean anyPositive = false;
        boolean enabled = false;
        for (String pattern : this.patterns) {
            boolean exclude = pattern.startsWith("!");
            String p = exclude ? pattern.substring(1) : pattern;
            boolean match = p.endsWith("*") ? name.startsWith(p.substring(0, p.length() - 1)) : name.equals(p);
            if (exclude && match) {
                return false;
            }
            if (!exclude) {
                anyPositive = true;
                enabled |= match;
            }
        }
        return enabled || !anyPositive;
    }
}
