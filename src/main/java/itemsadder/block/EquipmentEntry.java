package itemsadder.block;

import org.bukkit.NamespacedKey;

/**
 * An "equipments" entry of a content file: the armor layer textures of an equipment asset.
 */
public class EquipmentEntry {
    private final NamespacedKey id;
    private final String layer1Texture;
    private final String layer2Texture;

    public EquipmentEntry(NamespacedKey id, String layer1Texture, String layer2Texture) {
        this.id = id;
        this.layer1Texture = layer1Texture;
        this.layer2Texture = layer2Texture;
    }

    public NamespacedKey getId() {
        return this.id;
    }

    public String getLayer1Texture() {
        return this.layer1Texture;
    }

    public String getLayer2Texture() {
        return this.layer2Texture;
    }
}
