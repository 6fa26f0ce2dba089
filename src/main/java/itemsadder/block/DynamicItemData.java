/*
 * Rewrites one item stack held as a Dynamic from the legacy layout, with "id", "Count" and a "tag"
 * compound, into the layout with "id", "count" and a "components" map. parse reads the id and
 * count, and the object keeps the leftover tag and the other top-level fields apart. Callers move
 * entries out of the tag into components with extractTag and the move and set methods, then
 * toDynamic assembles the result and stores whatever remains of the tag as custom data.
 */
package itemsadder.block;

import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.OptionalDynamic;

import java.util.Optional;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.util.datafix.schemas.NamespacedSchema;

// Converts a legacy item (id, Count, tag) into the id/count/components layout
public class DynamicItemData {
    /**
     * The constructor passes the id through ensureNamespaced, so a bare "stone" is kept as
     * "minecraft:stone".
     */
    private final String namespacedId;
    private final int count;
    /**
     * Starts as an empty map; each set makes a new Dynamic, and a repeated name overwrites the
     * earlier value.
     */
    private Dynamic components;
    /**
     * Top-level fields other than tag, and when built by parse also without id and Count;
     * toDynamic merges them back.
     */
    private final Dynamic otherFields;
    /**
     * What remains of the legacy tag; a missing tag becomes an empty map.
     */
    Dynamic tag;

    public DynamicItemData(String namespacedId, int count, Dynamic dynamic) {
        this.namespacedId = NamespacedSchema.ensureNamespaced(namespacedId);
        this.count = count;
        this.components = dynamic.emptyMap();
        this.tag = dynamic.get("tag").orElseEmptyMap();
        this.otherFields = dynamic.remove("tag");
    }

    /**
     * Succeeds only when "id" reads as a string and "Count" as a number; otherwise the Optional is
     * empty. intValue truncates, so 64.0 gives 64.
     */
    public static Optional parse(Dynamic dynamic) {
        return dynamic.get("id").asString().apply2stable((namespacedId, count) -> new DynamicItemData((String) namespacedId, ((Number) count).intValue(), dynamic.remove("id").remove("Count")), dynamic.get("Count").asNumber()).result();
    }

    /**
     * Removing an absent name is a no-op, and after this the returned value is the only remaining
     * copy of the entry.
     */
    public OptionalDynamic extractTag(String name) {
        OptionalDynamic optionalDynamic = this.tag.get(name);
        this.tag = this.tag.remove(name);
        return optionalDynamic;
    }

    public void setComponent(String name, Dynamic dynamic) {
        this.components = this.components.set(name, dynamic);
    }

    public void setComponentIfPresent(String name, OptionalDynamic optionalDynamic) {
        optionalDynamic.result().ifPresent(dynamic -> this.components = this.components.set(name, (Dynamic) dynamic));
    }


    /**
     * Writes into the given value, not into components: the result has the tag field under
     * newName, or is value unchanged if the field is absent; either way the field leaves the tag.
     */
    public Dynamic moveTagField(String oldName, Dynamic value, String newName) {
        Optional optional = this.extractTag(oldName).result();
        return !optional.isPresent() ? value : value.set(newName, (Dynamic) optional.get());
    }

    /**
     * value is the default to drop: a tag field equal to it is not written, yet it is still
     * removed from the tag.
     */
    public void moveIfChanged(String oldName, String newName, Dynamic value) {
        Optional optional = this.extractTag(oldName).result();
        if (optional.isPresent() && !((Dynamic) optional.get()).equals(value)) {
            this.setComponent(newName, (Dynamic) optional.get());
        }

    }

    public void moveTag(String oldName, String newName) {
        this.extractTag(oldName).result().ifPresent((value) -> {
            this.setComponent(newName, (Dynamic) value);
        });
    }

    /**
     * With removeIfEmpty false, a missing field reaches the update as an empty map; an empty
     * result deletes the field, so returning {} for a missing field leaves the tag as it was.
     */
    public void updateTag(String name, boolean removeIfEmpty, UnaryOperator valueUpdate) {
        OptionalDynamic optionalDynamic = this.tag.get(name);
        if (!removeIfEmpty || !optionalDynamic.result().isEmpty()) {
            Dynamic dynamic = (Dynamic) valueUpdate.apply(optionalDynamic.orElseEmptyMap());
            if (dynamic.equals(dynamic.emptyMap())) {
                this.tag = this.tag.remove(name);
            } else {
                this.tag = this.tag.set(name, dynamic);
            }
        }

    }


    public Dynamic toDynamic() {
        Dynamic dynamic = this.tag.emptyMap().set("id", this.tag.createString(this.namespacedId)).set("count", this.tag.createInt(this.count));
        // This assigns to components, so a second toDynamic call writes the same custom data
        // again.
        if (!this.tag.equals(this.tag.emptyMap())) {
            this.components = this.components.set("minecraft:custom_data", this.tag);
        }

        if (!this.components.equals(this.tag.emptyMap())) {
            dynamic = dynamic.set("components", this.components);
        }

        return mergeWith(dynamic, this.otherFields);
    }

    /**
     * mergeToMap adds first's entries to second's map; if either is not a map, the failed result
     * falls back to first and second is dropped.
     */
    private static Dynamic mergeWith(Dynamic first, Dynamic second) {
        DynamicOps dynamicOps = first.getOps();
        return ((Dynamic) dynamicOps.getMap(first.getValue()).flatMap((mapLike) -> {
            return dynamicOps.mergeToMap(second.convert(dynamicOps).getValue(), (MapLike) mapLike);
        }).map((mergedValue) -> {
            return new Dynamic(dynamicOps, mergedValue);
        }).result().orElse(first));
    }

    /**
     * Exact string match, so the argument must be namespaced too: "stone" never matches.
     */
    public boolean hasNamespacedId(String namespacedId) {
        return this.namespacedId.equals(namespacedId);
    }

    public boolean matchesAnyId(Set namespacedIds) {
        return namespacedIds.contains(this.namespacedId);
    }
}
