// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

public record ShortTag(short value) implements Tag {
    public static final TagType<ShortTag> TYPE = TagType.named("SHORT");

    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override public TagType<?> getType() { return TYPE; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return String.valueOf(value) + "s"; }
}
