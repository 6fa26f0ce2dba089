// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    public static MutableComponent create(ComponentContents contents) { return new MutableComponent(contents); }

    @Override public ComponentContents getContents() { return contents; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }
    public MutableComponent withStyle(Style style) { return setStyle(style); }
    public MutableComponent withStyle(ChatFormatting... formats) { this.style = style.applyFormats(formats); return this; }
    public MutableComponent withColor(int color) { this.style = style.withColor(color); return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }

    @Override
    public String toString() { return "Component{" + getString() + "}"; }

    /** Equal when contents, style and siblings are, as the game's components are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(contents, style, siblings); }
}
