// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Set<ChatFormatting> formats, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class), null);

    public Style withColor(int color) { return new Style(color, formats, clickEvent); }

    public Style applyFormats(ChatFormatting... add) {
        Set<ChatFormatting> set = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        set.addAll(java.util.List.of(add));
        return new Style(color, set, clickEvent);
    }
}
