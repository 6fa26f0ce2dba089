/*
 * Turns an item stack map keyed id, Count and tag into one keyed id, count and components. parse
 * reads the id and count and passes the rest to the constructor, which splits the tag off. Callers
 * then take tag entries one by one into components or other maps, and each take removes the entry.
 * toDynamic runs last: it stores any leftover tag as custom data and merges the result over the
 * untouched entries.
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

public class ItemStackSnapshot {
   private final String itemId;
   private final int count;
   private Dynamic components;
   /**
    * Input without id, Count and tag; it is merged under the rebuilt map at the end.
    */
   private final Dynamic untouchedData;
   Dynamic tag;

   public ItemStackSnapshot(String id, int count, Dynamic data) {
      // A bare id gains the default namespace, so "stone" becomes "minecraft:stone".
      this.itemId = NamespacedSchema.ensureNamespaced(id);
      this.count = count;
      this.components = data.emptyMap();
      // A missing tag becomes an empty map, so get and remove always work on a map.
      this.tag = data.get("tag").orElseEmptyMap();
      this.untouchedData = data.remove("tag");
   }

   public static Optional<ItemStackSnapshot> parse(Dynamic<?> dynamic) {
      // If id is not a string or Count is not a number, the Optional is empty; Count is cut to an
      // int, so 2.9 gives 2.
      return dynamic.get("id").asString().apply2stable((id, number) -> new ItemStackSnapshot(id, number.intValue(), dynamic.remove("id").remove("Count")), dynamic.get("Count").asNumber()).result();
   }

   public OptionalDynamic<?> takeTagField(String key) {
      OptionalDynamic value = this.tag.get(key);
      // Removing on read moves each field once; a second take of that key is empty.
      this.tag = this.tag.remove(key);
      return value;
   }

   public void setComponent(String key, Dynamic<?> value) {
      this.components = this.components.set(key, value);
   }

   public void setComponentIfPresent(String key, OptionalDynamic<?> value) {
      value.result().ifPresent((present) -> {
         this.components = this.components.set(key, present);
      });
   }

   public Dynamic<?> setFromTag(String tagKey, Dynamic<?> target, String targetKey) {
      Optional value = this.takeTagField(tagKey).result();
      return value.isPresent() ? target.set(targetKey, (Dynamic)value.get()) : target;
   }

   public void moveTagToComponentIfChanged(String tagKey, String componentKey, Dynamic<?> defaultValue) {
      Optional value = this.takeTagField(tagKey).result();
      // A value equal to the default is still dropped from the tag but writes no component.
      if (value.isPresent() && !((Dynamic)value.get()).equals(defaultValue)) {
         this.setComponent(componentKey, (Dynamic)value.get());
      }

   }

   public void moveTagToComponent(String tagKey, String componentKey) {
      this.takeTagField(tagKey).result().ifPresent((value) -> {
         this.setComponent(componentKey, value);
      });
   }

   public void updateTagField(String key, boolean onlyIfPresent, UnaryOperator<Dynamic<?>> updater) {
      OptionalDynamic current = this.tag.get(key);
      // With onlyIfPresent set and the key missing, nothing changes; otherwise a missing key
      // reaches the updater as an empty map.
      if (!onlyIfPresent || !current.result().isEmpty()) {
         Dynamic updated = (Dynamic)updater.apply(current.orElseEmptyMap());
         // An empty result deletes the key instead of storing an empty map.
         if (updated.equals(updated.emptyMap())) {
            this.tag = this.tag.remove(key);
         } else {
            this.tag = this.tag.set(key, updated);
         }
      }
   }

   public Dynamic<?> toDynamic() {
      Dynamic result = this.tag.emptyMap().set("id", this.tag.createString(this.itemId)).set("count", this.tag.createInt(this.count));
      if (!this.tag.equals(this.tag.emptyMap())) {
         // Leftover tag entries go under minecraft:custom_data and are written into the components
         // field itself.
         this.components = this.components.set("minecraft:custom_data", this.tag);
      }

      if (!this.components.equals(this.tag.emptyMap())) {
         result = result.set("components", this.components);
      }

      return mergeWithOriginal(result, this.untouchedData);
   }

   // Puts the entries of the new map over the remaining original data; keeps the new map when that fails.
   private static Dynamic<?> mergeWithOriginal(Dynamic<?> item, Dynamic<?> original) {
      DynamicOps ops = item.getOps();
      return (Dynamic)ops.getMap(item.getValue()).flatMap((map) -> {
         return ops.mergeToMap(original.convert(ops).getValue(), (MapLike)map);
      }).map((value) -> {
         return new Dynamic(ops, value);
      }).result().orElse(item);
   }

   public boolean hasItemId(String id) {
      return this.itemId.equals(id);
   }

   public boolean isOneOf(Set<String> ids) {
      return ids.contains(this.itemId);
   }
}
