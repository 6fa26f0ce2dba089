// Stand-in helper for the game server: the metadata an entity, block or world keeps (Metadatable).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

/** Metadata values by key, one per owning plug-in; implementers of Metadatable delegate here. */
public class MetadataStore implements Metadatable {
    private final Map<String, List<MetadataValue>> values = new ConcurrentHashMap<>();

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        List<MetadataValue> list = values.computeIfAbsent(metadataKey, k -> new CopyOnWriteArrayList<>());
        list.removeIf(v -> v.getOwningPlugin() == newMetadataValue.getOwningPlugin());
        list.add(newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        List<MetadataValue> list = values.get(metadataKey);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        List<MetadataValue> list = values.get(metadataKey);
        return list != null && !list.isEmpty();
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        List<MetadataValue> list = values.get(metadataKey);
        if (list != null) list.removeIf(v -> v.getOwningPlugin() == owningPlugin);
    }
}
