// Stand-in for the game server API (org.bukkit.metadata): only what the plug-in calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A metadata value attached by a plug-in. */
public interface MetadataValue {
    Object value();

    String asString();

    int asInt();

    double asDouble();

    boolean asBoolean();

    Plugin getOwningPlugin();
}
