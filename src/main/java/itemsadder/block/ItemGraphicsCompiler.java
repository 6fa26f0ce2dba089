/*
 * Turns a CustomItem's graphics into a CompiledItem. build picks a model builder by material.
 * assemble runs it and gathers, into one list, the texture references found in the base model, in
 * each non-vanilla status model and in the generated model.
 */
package itemsadder.block;

import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

public class ItemGraphicsCompiler {

    private final CustomItem customItem;

    public ItemGraphicsCompiler(CustomItem customItem) {
        this.customItem = Objects.requireNonNull(customItem, "CustomItem cannot be null");
    }

    public CompiledItem build() {
        ItemTextureBase graphics = Objects.requireNonNull(this.customItem.graphics, "Item graphics cannot be null");

        // Paper-based materials are checked before the switch, so they always use
        // PaperModelBuilder.
        if (ItemUtils.isPaperBased(graphics.getMaterial())) {
            return assemble(new PaperModelBuilder(graphics));
        }

        return switch (graphics.getMaterial()) {
            case BOW -> assemble(new BowModelBuilder(graphics));
            case FISHING_ROD -> assemble(new FishingRodModelBuilder(graphics));
            case CROSSBOW -> assemble(new CrossbowModelBuilder(graphics));
            case SHIELD -> assemble(new ShieldModelBuilder(graphics));
            case TRIDENT -> assemble(new TridentModelBuilder(graphics));
            // Any other material, including null, uses BasicModelBuilder; a 'case null' label in a
            // switch needs Java 21 or later.
            case null, default -> assemble(new BasicModelBuilder(graphics));
        };
    }

    private CompiledItem assemble(ModelBuilder builder) {
        ItemTextureBase graphics = this.customItem.graphics;
        // This is checked only when assertions are enabled; build already rejected null graphics.
        assert graphics != null;

        ModelResult build = builder.build();

        List usedTextures;
        if (build.model != null) {
            usedTextures = collectTextures(build.model.texturePath, build.model.overrides);
        } else {
            usedTextures = Collections.emptyList();
        }

        List texturesFromModels = new ArrayList<>();
        build.textures.forEach((BiConsumer<String, ModelRef>) (id, status) -> {
            if (status.isVanillaModel()) {
                // Don't handle vanilla textures
                return;
            }
            List list = collectTextures(status.texturePath, status.overrides);
            texturesFromModels.addAll(list);
        });

        List texturesFromGeneratedModel;
        if (build.generated != null) {
            // The generated model is parsed with the icon id as its key.
            texturesFromGeneratedModel = collectTextures(graphics.getIconId(), build.generated);
        } else {
            texturesFromGeneratedModel = Collections.emptyList();
        }

        // The order is status-model textures, then base-model textures, then generated-model
        // textures; duplicates are kept.
        List allEffectsTextures = new ArrayList();
        allEffectsTextures.addAll(texturesFromModels);
        allEffectsTextures.addAll(usedTextures);
        allEffectsTextures.addAll(texturesFromGeneratedModel);

        return new CompiledItem(
                build.model,
                build.textures,
                build.generated,
                allEffectsTextures,
                build.display
        );
    }

    /**
     * Parses the model JSON with a ModelReader for the given key and returns the reference list of
     * the resulting AssetGroup.
     */
    private static List collectTextures(String key, JSONObject data) {
        ModelReader loading = new ModelReader(key);
        AssetGroup modelDependencies = loading.parseModel(data);
        return modelDependencies.references;
    }
}
