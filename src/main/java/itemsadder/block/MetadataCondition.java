package itemsadder.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;

/**
 * A "metadata" rule of a mob loot: the entity's metadata under name must hold value, read as type.
 */
public class MetadataCondition implements LootCondition {
    public final String name;
    public final String value;
    public final String type;

    public MetadataCondition(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    @Override
    public boolean matchesEntity(Entity entity) {
        return this.matches(entity);
    }

    @Override
    public boolean matchesBlock(Block block) {
        return this.matches(block);
    }

    /** Any metadata value under the name equal to value, compared as the type says. */
    private boolean matches(Metadatable holder) {
        if (holder == null || !holder.hasMetadata(this.name)) return false;
        List<MetadataValue> values = holder.getMetadata(this.name);
        for (MetadataValue metadata : values) {
            boolean equal = switch (this.type.toLowerCase()) {
                case "int", "integer" -> String.valueOf(metadata.asInt()).equals(this.value);
                case "double", "float" -> Double.compare(metadata.asDouble(), Double.parseDouble(this.value)) == 0;
                case "boolean", "bool" -> metadata.asBoolean() == Boolean.parseBoolean(this.value);
                default -> metadata.asString().equals(this.value);
            };
            if (equal) return true;
        }
        return false;
    }
}
