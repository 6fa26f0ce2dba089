// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** A block with property values; states with other values are new objects. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState() {
        this(Blocks.AIR);
    }

    public BlockState(Block block) {
        this(block, new HashMap<>());
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) {
        Holder<Block> holder = BuiltInRegistries.BLOCK.wrapAsHolder(block);
        return holder.is(tag) || BuiltInRegistries.BLOCK.getTag(tag).map(set -> set.contains(holder)).orElse(false);
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) { return (T) values.get(property); }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
        return setValue(property, value);
    }

    /** The property values in text form (name to value), as block data strings write them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, String> getPropertyStrings() {
        Map<String, String> out = new java.util.TreeMap<>();
        values.forEach((p, v) -> out.put(p.getName(), ((Property) p).getName((Comparable) v)));
        return out;
    }

    /** This state with the values of the given text form set. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState withPropertyStrings(Map<String, String> properties) {
        Map<Property<?>, Comparable<?>> copy = new HashMap<>(values);
        properties.forEach((name, text) -> {
            Property p = Property.byName(name);
            Comparable v = p.getValue(text);
            if (v != null) copy.put(p, v);
        });
        return new BlockState(block, copy);
    }

    public boolean isAir() { return block == Blocks.AIR; }
    public boolean l() { return isAir(); }
    public boolean liquid() { return false; }

    public FluidState getFluidState() { return FluidState.EMPTY; }
    public FluidState y() { return getFluidState(); }

    public SoundType getSoundType() { return block.getSoundType(this); }
    public SoundType A() { return getSoundType(); }
    public boolean canBeReplaced() { return isAir() || liquid(); }

    public NoteBlockInstrument instrument() { return NoteBlockInstrument.HARP; }
    public NoteBlockInstrument E() { return instrument(); }

    public BlockState updateShape(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return this;
    }

    public BlockState updateShape(net.minecraft.world.level.LevelReader level, Object tickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighbor, net.minecraft.util.RandomSource random) {
        return this;
    }

    public BlockState a(net.minecraft.world.level.LevelReader level, Object tickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighbor, net.minecraft.util.RandomSource random) {
        return this;
    }

    public org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData createCraftBlockData() {
        return org.bukkit.craftbukkit.v1_21_R5.block.data.CraftBlockData.fromData(this);
    }

    @Override
    public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }

    @Override
    public int hashCode() { return 31 * System.identityHashCode(block) + values.hashCode(); }

    @Override
    public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
