// Stand-in for WorldGuard (com.sk89q.worldguard): keeps the regions (added through addRegion) and answers queries.
package com.sk89q.worldguard.protection.regions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegionContainer {
    private final List<ProtectedRegion> regions = new CopyOnWriteArrayList<>();

    public RegionQuery createQuery() {
        return new RegionQuery(regions);
    }

    public ProtectedRegion addRegion(String id, String world, double[] min, double[] max) {
        ProtectedRegion region = new ProtectedRegion(id, world, min, max);
        regions.add(region);
        return region;
    }

    public ProtectedRegion getRegion(String id) {
        for (ProtectedRegion region : regions) {
            if (region.getId().equalsIgnoreCase(id)) {
                return region;
            }
        }
        return null;
    }
}
