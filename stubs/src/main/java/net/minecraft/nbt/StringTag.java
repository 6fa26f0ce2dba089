// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static final TagType<StringTag> TYPE = TagType.named("STRING");

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public TagType<?> getType() { return TYPE; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return value; }
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
