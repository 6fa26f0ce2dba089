// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T getValue(ResourceLocation location);

    ResourceLocation getKey(T value);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    Holder<T> wrapAsHolder(T value);

    default T get(ResourceLocation location) { return getValue(location); }

    default T getValue(ResourceKey<T> key) { return getValue(key.location()); }

    default T get(ResourceKey<T> key) { return getValue(key.location()); }

    default Optional<Holder.Reference<T>> a(ResourceKey<T> key) { return getHolder(key); }

    default Optional<HolderSet.Named<T>> a(TagKey<T> tag) { return getTag(tag); }

    default boolean containsKey(ResourceKey<T> key) { return getHolder(key).isPresent(); }

    default boolean e(ResourceKey<T> key) { return containsKey(key); }
}
