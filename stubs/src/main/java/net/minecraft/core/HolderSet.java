// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() { return contents().stream(); }

    default int size() { return contents().size(); }

    default boolean contains(Holder<T> holder) { return contents().contains(holder); }

    @Override
    default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> copy = new ArrayList<>(holders);
        return () -> copy;
    }

    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = new ArrayList<>();

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() { return key; }

        @Override
        public List<Holder<T>> contents() { return contents; }

        public void bind(List<Holder<T>> contents) { this.contents = new ArrayList<>(contents); }
    }
}
