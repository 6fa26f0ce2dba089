// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    public static final TagType<DoubleTag> TYPE = TagType.named("DOUBLE");

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public TagType<?> getType() { return TYPE; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return String.valueOf(value) + "d"; }
}
