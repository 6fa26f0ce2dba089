// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;

/** The synced values of an entity, by accessor id; values not defined yet read as null. */
public class SynchedEntityData {
    private final Object entity;
    private final DataItem<?>[] itemsById = new DataItem<?>[256];
    private boolean isDirty;

    public SynchedEntityData(Object entity) {
        this.entity = entity;
    }

    public <T> void define(EntityDataAccessor<T> accessor, T value) {
        itemsById[accessor.id()] = new DataItem<>(accessor, value);
    }

    @SuppressWarnings("unchecked")
    public <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) itemsById[accessor.id()];
        if (item == null) {
            item = new DataItem<>(accessor, null);
            itemsById[accessor.id()] = item;
        }
        return item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) { return getItem(accessor).getValue(); }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = getItem(accessor);
        item.setValue(value);
        item.setDirty(true);
        isDirty = true;
    }

    public boolean isDirty() { return isDirty; }

    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (item != null && item.isDirty()) {
                item.setDirty(false);
                out.add(item.value());
            }
        }
        isDirty = false;
        return out.isEmpty() ? null : out;
    }

    public List<DataValue<?>> packAll() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById) if (item != null) out.add(item.value());
        return out;
    }

    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (item != null && !item.isSetToDefault()) out.add(item.value());
        }
        return out.isEmpty() ? null : out;
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        private final T initialValue;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() { return accessor; }
        public void setValue(T value) { this.value = value; }
        public T getValue() { return value; }
        public boolean isDirty() { return dirty; }
        public void setDirty(boolean dirty) { this.dirty = dirty; }
        public boolean isSetToDefault() { return java.util.Objects.equals(initialValue, value); }
        public DataValue<T> value() { return DataValue.create(accessor, value); }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), value);
        }

        /** Writes the id; the value is kept with the buffer (no wire format here). */
        public void write(net.minecraft.network.RegistryFriendlyByteBuf buffer) {
            buffer.writeByte(id);
            buffer.pushCodecValue(value);
        }
    }
}
