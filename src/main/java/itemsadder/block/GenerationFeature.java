/*
 * Base for a world-generation feature that places a custom block. It stores the placement settings
 * that subclasses read (count, height band, chance) and the filters that decide where the feature
 * may act. The biome and material filters start empty, and an empty filter accepts everything;
 * adding an entry turns it into an allow list. World selection combines the global worlds filter,
 * a "*" entry, exact names and wildcard patterns. Subclasses implement populate to attach
 * themselves to a world.
 */
package itemsadder.block;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

public abstract class GenerationFeature {
    public String name;
    public final PlacedCustomBlock placer;
    public final int amount;
    public final String file;
    public final int maxHeight;
    public final int minHeight;
    public final double chance;
    public final HashSet<Object> allowedBiomes;
    public final HashSet<Material> allowedMaterials;
    public boolean allowsWater;
    public final List<String> worlds;
    public final boolean allWorlds;

    protected GenerationFeature(String name, String file, @NotNull List<String> worlds, PlacedCustomBlock placer, int amount, int maxHeight, int minHeight, double chance) {
        this.name = name;
        this.file = file;
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        // A band where minHeight is equal to or above maxHeight, for example 10 and 10, makes
        // construction fail with IllegalArgumentException.
        if (minHeight >= maxHeight) {
            throw new IllegalArgumentException("min_height must be less than max_height");
        } else {
            this.placer = placer;
            this.amount = amount;
            this.chance = chance;
            this.allowedBiomes = new HashSet();
            this.allowedMaterials = new HashSet();
            this.worlds = worlds;
            // A literal "*" entry makes every world pass isWorldAllowed, as long as it also passes
            // the global worlds filter.
            this.allWorlds = worlds.contains("*");
        }
    }

    public void addBiome(Object biomeInfo) {
        this.allowedBiomes.add(biomeInfo);
    }

    public boolean addBiomeByName(String biomeName) {
        // Returns false and leaves the set unchanged when the name cannot be parsed into a key or
        // the key has no registry entry.
        NamespacedKey key = BridgeAccess.parseKey(biomeName);
        if (key == null) {
            return false;
        } else {
            Object biomeInfo = BridgeAccess.getInstance().getRegistryEntry(key);
            if (biomeInfo == null) {
                return false;
            } else {
                this.addBiome(biomeInfo);
                return true;
            }
        }
    }

    public void addMaterial(Material material) {
        this.allowedMaterials.add(material);
        // Listing water or lava as an allowed material also raises allowsWater; nothing here ever
        // clears that flag.
        if (material == Material.WATER || material == Material.LAVA) {
            this.allowsWater = true;
        }

    }

    public boolean isAllowedMaterial(Material material) {
        if (this.allowedMaterials.isEmpty()) {
            return true;
        } else {
            return this.allowedMaterials.contains(material);
        }
    }

    public boolean isAllowedBiome(Block block) {
        if (this.allowedBiomes.isEmpty()) {
            return true;
        } else {
            // When a biome list exists, a block whose biome value reads as null is rejected.
            Object biomeInfo = BridgeAccess.getInstance().readBlockData(block);
            return biomeInfo == null ? false : this.allowedBiomes.contains(biomeInfo);
        }
    }

    protected boolean isWorldAllowed(World world) {
        // The global filter is checked first, so a world it rejects fails even when the feature's
        // own list contains "*".
        if (!ItemsAdderSettings.worldsFilter.isAllowed(world)) {
            return false;
        } else if (this.allWorlds) {
            return true;
        } else if (this.worlds.contains(world.getName())) {
            return true;
        } else {
            // Falls back to wildcard patterns; for example "world_*" matches "world_nether". The
            // loop returns true at the first matching pattern and false once the list runs out.
            Iterator iterator = this.worlds.iterator();

            String pattern;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                pattern = (String)iterator.next();
            } while(!FilenameUtils.wildcardMatch(world.getName(), pattern));

            return true;
        }
    }

    public void placeAt(Block block) {
        this.placer.placeBlock(null, block, true, false, false, false);
    }

    public abstract void populate(World world);
}
