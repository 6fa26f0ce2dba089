// Stand-in for WorldGuard (com.sk89q.worldguard): its built-in flags the plug-in queries.
package com.sk89q.worldguard.protection.flags;

public final class Flags {
    public static final StateFlag INTERACT = new StateFlag("interact", false);
    public static final StateFlag RIDE = new StateFlag("ride", false);

    private Flags() {
    }
}
