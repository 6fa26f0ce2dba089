// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    default boolean is(TagKey<T> tag) { return tags().anyMatch(tag::equals); }

    default String getRegisteredName() {
        return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() { return value; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }

        @Override
        public Stream<TagKey<T>> tags() { return tags.stream(); }

        public void bindTags(java.util.Collection<TagKey<T>> tags) {
            this.tags.clear();
            this.tags.addAll(tags);
        }
    }
}
