// Stand-in for WorldGuard (com.sk89q.worldguard): asks the regions at a location for a flag's state.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RegionQuery {
    private final List<ProtectedRegion> regions;

    RegionQuery(List<ProtectedRegion> regions) {
        this.regions = regions;
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        Set<ProtectedRegion> found = new LinkedHashSet<>();
        for (ProtectedRegion region : regions) {
            if (region.contains(location)) {
                found.add(region);
            }
        }
        return new ApplicableRegionSet(found);
    }

    /** DENY in any region wins, then ALLOW; with no value set, the flags' defaults. */
    public StateFlag.State queryState(Location location, LocalPlayer player, StateFlag... flags) {
        StateFlag.State result = null;
        for (StateFlag flag : flags) {
            StateFlag.State state = null;
            for (ProtectedRegion region : getApplicableRegions(location).getRegions()) {
                StateFlag.State value = region.getFlag(flag);
                if (value == StateFlag.State.DENY) {
                    return StateFlag.State.DENY;
                }
                if (value != null) {
                    state = value;
                }
            }
            if (state == null) {
                state = flag.getDefault();
            }
            if (state == StateFlag.State.DENY) {
                return state;
            }
            if (state != null) {
                result = state;
            }
        }
        return result;
    }

    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        return queryState(location, player, flags) == StateFlag.State.ALLOW;
    }
}
