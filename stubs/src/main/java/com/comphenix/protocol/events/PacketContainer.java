// Stand-in for the packet library (com.comphenix.protocol): a packet whose fields are kept per kind and index.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.MinecraftKey;
import com.comphenix.protocol.wrappers.WrappedBlockData;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class PacketContainer {
    private final PacketType type;
    private final Object handle;
    /** Field kind (a class, or a name) -> index -> value. */
    private final Map<Object, Map<Integer, Object>> fields = new LinkedHashMap<>();

    public PacketContainer(PacketType type) {
        this(type, null);
    }

    public PacketContainer(PacketType type, Object handle) {
        this.type = type;
        this.handle = handle;
    }

    public PacketType getType() {
        return type;
    }

    public Object getHandle() {
        return handle;
    }

    private Map<Integer, Object> slots(Object kind) {
        return fields.computeIfAbsent(kind, k -> new TreeMap<>());
    }

    private <T> StructureModifier<T> modifier(Object kind, T defaultValue) {
        return new StructureModifier<>(slots(kind), defaultValue, this::getSpecificModifier);
    }

    public StructureModifier<Object> getModifier() {
        return modifier(Object.class, null);
    }

    public <T> StructureModifier<T> getSpecificModifier(Class<T> fieldType) {
        return modifier(fieldType, null);
    }

    public StructureModifier<Integer> getIntegers() {
        return modifier(Integer.class, 0);
    }

    public StructureModifier<Byte> getBytes() {
        return modifier(Byte.class, (byte) 0);
    }

    public StructureModifier<Float> getFloat() {
        return modifier(Float.class, 0f);
    }

    public StructureModifier<EnumWrappers.ChatType> getChatTypes() {
        return modifier(EnumWrappers.ChatType.class, null);
    }

    public StructureModifier<Boolean> getBooleans() {
        return modifier(Boolean.class, false);
    }

    public StructureModifier<String> getStrings() {
        return modifier(String.class, null);
    }

    public StructureModifier<String[]> getStringArrays() {
        return modifier(String[].class, null);
    }

    public StructureModifier<UUID> getUUIDs() {
        return modifier(UUID.class, null);
    }

    public StructureModifier<Vector> getVectors() {
        return modifier(Vector.class, null);
    }

    public StructureModifier<int[]> getIntegerArrays() {
        return modifier(int[].class, null);
    }

    public StructureModifier<List<Integer>> getIntLists() {
        return modifier("IntList", null);
    }

    public StructureModifier<MinecraftKey> getMinecraftKeys() {
        return modifier(MinecraftKey.class, null);
    }

    public StructureModifier<BlockPosition> getBlockPositionModifier() {
        return modifier(BlockPosition.class, null);
    }

    public StructureModifier<WrappedBlockData> getBlockData() {
        return modifier(WrappedBlockData.class, null);
    }

    public StructureModifier<ItemStack> getItemModifier() {
        return modifier(ItemStack.class, null);
    }

    public StructureModifier<WrappedEnumEntityUseAction> getEnumEntityUseActions() {
        return modifier(WrappedEnumEntityUseAction.class, null);
    }

    /** Entities are kept as their ids in the integer fields, as in the real packets, and looked up in the world. */
    public StructureModifier<Entity> getEntityModifier(World world) {
        return new StructureModifier<>(slots(Integer.class), null,
                id -> {
                    for (Entity entity : world.getEntities()) {
                        if (entity.getEntityId() == (Integer) id) {
                            return entity;
                        }
                    }
                    return null;
                },
                Entity::getEntityId, this::getSpecificModifier);
    }

    public StructureModifier<Entity> getEntityModifier(PacketEvent event) {
        return getEntityModifier(event.getPlayer().getWorld());
    }

    /** A copy whose fields can be changed without touching this packet (the values themselves are shared). */
    public PacketContainer deepClone() {
        PacketContainer copy = new PacketContainer(type, handle);
        fields.forEach((kind, values) -> copy.fields.put(kind, new TreeMap<>(values)));
        return copy;
    }

    @Override
    public String toString() {
        Map<String, Object> shown = new LinkedHashMap<>();
        fields.forEach((kind, values) -> {
            if (!values.isEmpty()) {
                Map<Integer, Object> readable = new TreeMap<>();
                values.forEach((index, value) -> readable.put(index, value instanceof int[] ints ? Arrays.toString(ints) : value instanceof Object[] array ? Arrays.toString(array) : value));
                shown.put(kind instanceof Class<?> c ? c.getSimpleName() : String.valueOf(kind), readable);
            }
        });
        return type + " " + shown;
    }

    /** A game packet (a record) as the packet library reads it: its fields by type and index, and all in order. */
    public static PacketContainer fromPacket(Object packet) {
        PacketContainer container = new PacketContainer(PacketType.fromClass(packet.getClass()), packet);
        RecordComponent[] components = packet.getClass().getRecordComponents();
        for (int i = 0; i < components.length; i++) {
            Object value;
            try {
                value = components[i].getAccessor().invoke(packet);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            Class<?> kind = components[i].getType() == boolean.class ? Boolean.class : components[i].getType() == int.class ? Integer.class : components[i].getType();
            container.slots(kind).put(container.slots(kind).size(), value);
            container.slots(Object.class).put(i, value);
        }
        return container;
    }
}
