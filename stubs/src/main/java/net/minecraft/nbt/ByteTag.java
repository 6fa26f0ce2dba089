// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    public static final TagType<ByteTag> TYPE = TagType.named("BYTE");

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override public TagType<?> getType() { return TYPE; }
    @Override public Tag copy() { return this; }
    @Override public String toString() { return String.valueOf(value) + "b"; }
}
