package itemsadder.block;

import lombok.Generated;

import org.bukkit.Material;
import org.jetbrains.annotations.Nullable;

public abstract class ItemTextureBase {
    final String namespacedId;

    @Nullable
    private final String texturePath;

    private final Material material;

    @Nullable
    private final Boolean translucent;

    @Nullable
    private final Boolean shaded;

    @Nullable
    private final Integer customModelData;

    @Nullable
    private final Integer maxDurability;

    public final static String DEFAULT_MODEL_TYPE = "normal";


    public String getOverlayAssetPath() {
        return "ia_overlay_1_21_4_plus/assets/" + namespacedId.split(":")[0] + "/items/ia_auto/" + namespacedId.split(":")[1] + ".json";
    }

    @Nullable
    public String getIconAssetPath() {
        if (texturePath == null) return null;

        return "assets/" + namespacedId.split(":")[0] + "/models/item/ia_auto/" + namespacedId.split(":")[1] + "_icon.json";
    }

    public String getItemModelId() {
        return namespacedId.split(":")[0] + ":ia_auto/" + namespacedId.split(":")[1];
    }

    public String getIconId() {
        if (texturePath == null) return null;

        return namespacedId.split(":")[0] + ":item/ia_auto/" + namespacedId.split(":")[1] + "_icon";
    }

    public abstract String getIconPath(@Nullable String texture);

    public boolean hasIcon() {
        return texturePath != null && !texturePath.isEmpty();
    }

    public abstract String getModelType();

    public abstract String getItemPath();

    public abstract String getMetaPath(String modelType);

    public ItemTextureBase(String namespacedId, Material material, @Nullable String path, @Nullable Boolean isTranslucent, @Nullable Boolean shaded, @Nullable Integer customModelData, @Nullable Integer maxDurability) {
        this.namespacedId = namespacedId;
        this.texturePath = path;
        this.material = material;

        this.translucent = isTranslucent;
        this.shaded = shaded;
        this.customModelData = customModelData;
        this.maxDurability = maxDurability;
    }

    @Generated
    public String getNamespacedId() {
        return this.namespacedId;
    }

    @Nullable
    @Generated
    public String getTexture() {
        return this.texturePath;
    }

    @Generated
    public Material getMaterial() {
        return this.material;
    }

    @Nullable
    @Generated
    public Boolean getTranslucent() {
        return this.translucent;
    }

    @Nullable
    @Generated
    public Boolean getShaded() {
        return this.shaded;
    }

    @Nullable
    @Generated
    public Integer getCustomModelDataValue() {
        return this.customModelData;
    }

    @Nullable
    @Generated
    public Integer getMaxDurabilityValue() {
        return this.maxDurability;
    }
}
