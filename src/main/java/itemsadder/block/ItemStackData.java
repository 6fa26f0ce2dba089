/*
 * Converts a legacy item stack tag, with "id", "Count" and a nested "tag" compound, into the newer
 * shape with "id", "count" and a "components" map. parse splits the input into the namespaced id,
 * the count, the nested tag (kept as customData) and every other top-level field (remainingTag).
 * Callers then move fields out of customData into components with takeCustomField, moveTag,
 * moveTagIfChanged or setComponent, or rewrite them in place with updateTag, and call toDynamic
 * last. Fields still left in customData at that point end up under "minecraft:custom_data".
 */
package itemsadder.block;

import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.OptionalDynamic;

import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.util.datafix.schemas.NamespacedSchema;

/**
 * A Data version-independent representation of an {@link net.minecraft.world.item.ItemStack}
 */
public class ItemStackData {

    private final String itemId;
    private final int count;
    /**
     * Starts as an empty map built with the input's ops and is replaced on every set, since
     * Dynamic values are immutable.
     */
    private Dynamic components;
    private final Dynamic remainingTag;

    /**
     * All non-handled legacy custom data fields will be in here
     */
    Dynamic customData;

    public ItemStackData(String itemId, int count, Dynamic itemTag) {
        // ensureNamespaced adds the "minecraft:" namespace to a bare id, so "stone" is stored as
        // "minecraft:stone"; hasId and idInSet must therefore be given namespaced ids.
        this.itemId = NamespacedSchema.ensureNamespaced(itemId);
        this.count = count;
        this.components = itemTag.emptyMap();
        this.customData = itemTag.get("tag").orElseEmptyMap();
        // Holds every top-level field except "tag"; toDynamic merges these back into the result.
        this.remainingTag = itemTag.remove("tag");
    }

    public static Optional<ItemStackData> parse(Dynamic<?> tag) {
        // Yields an empty Optional when "id" is not a string or "Count" is not a number. Both keys
        // are removed first so toDynamic does not carry the old "Count" next to the new "count".
        return tag.get("id").asString().apply2stable((itemId, count) -> new ItemStackData(itemId, count.intValue(),
                tag.remove("id").remove("Count")), tag.get("Count").asNumber()).result();
    }

    /**
     * Removing the key means toDynamic will not copy the field into "minecraft:custom_data" as
     * well.
     */
    public OptionalDynamic<?> takeCustomField(String key) {
        OptionalDynamic<?> result = this.customData.get(key);
        this.customData = this.customData.remove(key);
        return result;
    }

    public void setComponent(String key, Dynamic value) {
        this.components = this.components.set(key, value);
    }

    public void setComponentIfPresent(String key, OptionalDynamic<?> value) {
        value.result().ifPresent(v -> this.components = this.components.set(key, v));
    }

    /**
     * The field is removed from customData whenever present; the caller must use the returned tag,
     * which is the input unchanged when the field is absent.
     */
    public Dynamic moveTagInto(String key, Dynamic tag, String subKey) {
        Optional<? extends Dynamic<?>> optional = this.takeCustomField(key).result();
        return optional.isPresent() ? tag.set(subKey, optional.get()) : tag;
    }

    /**
     * A value equal to other is dropped completely: it is taken out of customData but no component
     * is written.
     */
    public void moveTagIfChanged(String key, String subKey, Dynamic other) {
        Optional<? extends Dynamic<?>> optional = this.takeCustomField(key).result();
        if (optional.isPresent() && !optional.get().equals(other)) {
            this.setComponent(subKey, optional.get());
        }
    }

    public void moveTag(String key, String subKey) {
        this.takeCustomField(key).result().ifPresent(v -> this.setComponent(subKey, v));
    }

    /**
     * Unlike the take methods this leaves the field in customData. An absent field with mustExist
     * false is passed to the function as an empty map; a result equal to an empty map deletes the
     * key.
     */
    public void updateTag(String key, boolean mustExist, UnaryOperator<Dynamic<?>> updateFunction) {
        OptionalDynamic<?> optional = this.customData.get(key);
        if (!mustExist || !optional.result().isEmpty()) {
            Dynamic result = updateFunction.apply(optional.orElseEmptyMap());
            if (result.equals(result.emptyMap())) {
                this.customData = this.customData.remove(key);
            } else {
                this.customData = this.customData.set(key, result);
            }
        }
    }

    public Dynamic toDynamic() {
        Dynamic dynamic = this.customData.emptyMap()
            .set("id", this.customData.createString(this.itemId))
            .set("count", this.customData.createInt(this.count));
        // Writes into the components field, so calling toDynamic again sets the same entry again.
        if (!this.customData.equals(this.customData.emptyMap())) {
            this.components = this.components.set("minecraft:custom_data", this.customData);
        }

        if (!this.components.equals(this.customData.emptyMap())) {
            dynamic = dynamic.set("components", this.components);
        }

        return mergeMaps(dynamic, this.remainingTag);
    }

    /**
     * Adds the entries of first into the map of second; if first is not a map or the merge fails,
     * first is returned unchanged.
     */
    private static <T> Dynamic<T> mergeMaps(Dynamic<T> first, Dynamic<?> second) {
        DynamicOps<T> dynamicOps = first.getOps();
        return dynamicOps.getMap(first.getValue())
            .flatMap(mapLike -> dynamicOps.mergeToMap(second.convert(dynamicOps).getValue(), mapLike))
            .map(m -> new Dynamic<>(dynamicOps, m))
            .result()
            .orElse(first);
    }

    public boolean hasId(String id) {
        return this.itemId.equals(id);
    }

    public boolean idInSet(Set<String> ids) {
        return ids.contains(this.itemId);
    }
}
