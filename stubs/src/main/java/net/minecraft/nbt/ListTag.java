// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    public static final TagType<ListTag> TYPE = TagType.named("LIST");
    private final List<Tag> list = new ArrayList<>();

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }
    @Override public void add(int index, Tag tag) { list.add(index, tag); }
    @Override public Tag remove(int index) { return list.remove(index); }

    public CompoundTag getCompound(int index) {
        return index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override public TagType<?> getType() { return TYPE; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) out.append(i == 0 ? "" : ",").append(list.get(i));
        return out.append(']').toString();
    }
}
