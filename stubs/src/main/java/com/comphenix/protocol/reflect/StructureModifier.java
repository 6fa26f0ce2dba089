// Stand-in for the packet library (com.comphenix.protocol): reads and writes a packet's fields of one kind, by index.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

public class StructureModifier<T> {
    private final Map<Integer, Object> slots;
    private final T defaultValue;
    private final Function<Object, T> reader;
    private final Function<T, Object> writer;
    private final Function<Class<?>, StructureModifier<?>> typed;

    @SuppressWarnings("unchecked")
    public StructureModifier(Map<Integer, Object> slots, T defaultValue, Function<Class<?>, StructureModifier<?>> typed) {
        this(slots, defaultValue, v -> (T) v, v -> v, typed);
    }

    public StructureModifier(Map<Integer, Object> slots, T defaultValue, Function<Object, T> reader,
                             Function<T, Object> writer, Function<Class<?>, StructureModifier<?>> typed) {
        this.slots = slots;
        this.defaultValue = defaultValue;
        this.reader = reader;
        this.writer = writer;
        this.typed = typed;
    }

    /** The value at this index; a field never written reads as the field type's default. */
    public T read(int index) {
        Object value = slots.get(index);
        return value == null ? defaultValue : reader.apply(value);
    }

    public T readSafely(int index) {
        return read(index);
    }

    public StructureModifier<T> write(int index, T value) {
        if (value == null) {
            slots.remove(index);
        } else {
            slots.put(index, writer.apply(value));
        }
        return this;
    }

    public List<T> getValues() {
        List<T> values = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            values.add(read(i));
        }
        return values;
    }

    public int size() {
        return slots.isEmpty() ? 0 : new TreeMap<>(slots).lastKey() + 1;
    }

    @SuppressWarnings("unchecked")
    public <R> StructureModifier<R> withType(Class<R> fieldType) {
        return (StructureModifier<R>) typed.apply(fieldType);
    }
}
