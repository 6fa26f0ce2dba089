// Stand-in for the game server API (org.bukkit.metadata): only what the plug-in calls.
package org.bukkit.metadata;

import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Something plug-ins can attach metadata to (entities, blocks, worlds). standin.MetadataStore keeps
 * the values for implementers.
 */
public interface Metadatable {
    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    List<MetadataValue> getMetadata(String metadataKey);

    boolean hasMetadata(String metadataKey);

    void removeMetadata(String metadataKey, Plugin owningPlugin);
}
