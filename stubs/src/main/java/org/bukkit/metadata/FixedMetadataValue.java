// Stand-in for the game server API (org.bukkit.metadata): only what the plug-in calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A metadata value that never changes. */
public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public String asString() {
        return value == null ? "" : value.toString();
    }

    @Override
    public int asInt() {
        return value instanceof Number n ? n.intValue() : value instanceof String s ? Integer.parseInt(s.trim()) : 0;
    }

    @Override
    public double asDouble() {
        return value instanceof Number n ? n.doubleValue() : value instanceof String s ? Double.parseDouble(s.trim()) : 0;
    }

    @Override
    public boolean asBoolean() {
        return value instanceof Boolean b ? b : value instanceof Number n ? n.intValue() != 0 : value instanceof String s && Boolean.parseBoolean(s);
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }
}
