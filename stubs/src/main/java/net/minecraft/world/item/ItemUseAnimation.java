// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH, BUNDLE;

    /** EAT under the name the obfuscated callers read. */
    public static final ItemUseAnimation b = EAT;

    public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    public String c() { return getSerializedName(); }
}
