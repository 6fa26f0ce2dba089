// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

public record FloatTag(float value) implements Tag {
    public static final TagType<FloatTag> TYPE = TagType.named("FLOAT");

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override public TagType<?> getType() { return TYPE; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return String.valueOf(value) + "f"; }
}
