/*
 * Loads a vanilla item model for a game version and exposes its parent, display and textures
 * sections. It also keeps the model reference, "minecraft:item/<name>", that other models use to
 * point at it. Loading goes through VersionedJsonAsset, so the accessors assume the load
 * succeeded.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.Version;

import com.alibaba.fastjson2.JSONObject;

import lombok.Getter;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

public class ItemModelAsset extends VersionedJsonAsset {
    @Getter
    private final String modelReference;

    /**
     * The name is lowercased for both the file path and the reference; for example, "Stick" gives
     * "assets/minecraft/models/item/stick.json" and "minecraft:item/stick".
     */
    public ItemModelAsset(String name, Version version) {
        super("assets/minecraft/models/item/" + name.toLowerCase() + ".json", version);
        modelReference = "minecraft:item/" + name.toLowerCase();
    }

    public ItemModelAsset(Material material, Version version) {
        super("assets/minecraft/models/item/" + material.toString().toLowerCase() + ".json", version);
        modelReference = "minecraft:item/" + material.toString().toLowerCase();
    }

    /**
     * Uses the version of the running server.
     */
    public ItemModelAsset(String name) {
        this(name, Version.get());
    }

    public ItemModelAsset(Material material) {
        this(material, Version.get());
    }

    @UnknownNullability
    public String getParent() {
        // Returns null when the model has no "parent" key.
        return getObject().getString("parent");
    }

    public boolean hasDisplay() {
        return getObject().containsKey("display");
    }

    @UnknownNullability
    public JSONObject getDisplay() {
        return getObject().getJSONObject("display");
    }

    @UnknownNullability
    public JSONObject getTextures() {
        return getObject().getJSONObject("textures");
    }

    public boolean hasTextures() {
        return getObject().containsKey("textures");
    }

    /**
     * Returns 0 when the "textures" key is absent; otherwise it returns the number of texture
     * entries.
     */
    public int getTextureCount() {
        if (!hasTextures()) return 0;
        return getTextures().size();
    }

    /**
     * Returns null only when the "textures" key is absent.
     */
    @Nullable
    public String getFirstTextureKey() {
        if (!hasTextures()) return null;
        // The first key follows the JSONObject's iteration order, which for fastjson2's
        // LinkedHashMap-backed object is the order the keys appeared in the file.
        return (String) getTextures().entrySet().stream().findFirst().get().getKey();
    }
}
