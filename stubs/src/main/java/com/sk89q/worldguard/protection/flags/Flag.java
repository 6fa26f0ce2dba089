// Stand-in for WorldGuard (com.sk89q.worldguard): a region flag.
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {
    private final String name;

    protected Flag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public T getDefault() {
        return null;
    }
}
