// Stand-in for the packet library (com.comphenix.protocol): a namespaced key in a packet.
package com.comphenix.protocol.wrappers;

public class MinecraftKey {
    private final String prefix;
    private final String key;

    public MinecraftKey(String prefix, String key) {
        this.prefix = prefix;
        this.key = key;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return prefix + ":" + key;
    }
}
