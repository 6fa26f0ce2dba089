// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public static final TagType<IntTag> TYPE = TagType.named("INT");

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public TagType<?> getType() { return TYPE; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return String.valueOf(value) + ""; }
}
