// Stand-in for WorldGuard (com.sk89q.worldguard): keeps the flags registered by name.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlagRegistry {
    private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();

    public FlagRegistry() {
        register(Flags.INTERACT);
        register(Flags.RIDE);
    }

    public void register(Flag<?> flag) {
        if (flags.putIfAbsent(flag.getName().toLowerCase(), flag) != null) {
            throw new IllegalStateException("A flag named " + flag.getName() + " is already registered");
        }
    }

    public Flag<?> get(String name) {
        return flags.get(name.toLowerCase());
    }
}
