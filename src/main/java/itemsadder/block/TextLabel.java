/*
 * Builds a translatable, colored label component and keeps both the Adventure form and a native
 * form converted once at construction.
 */
package itemsadder.block;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

class TextLabel {
    public final Component component;
    public final String translationKey;
    public Object nativeComponent;

    TextLabel(String translationKey) {
        // Uses a default color when none is given.
        this(translationKey, 11184810);
    }

    TextLabel(String translationKey, int color) {
        // decorationIfAbsent sets italic to false only when the component has no italic state of
        // its own.
        this.component = Component.translatable(translationKey).color(TextColor.color(color)).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
        this.translationKey = translationKey;
        this.nativeComponent = ComponentConverter.toNative(this.component);
    }

    public static Component withDefaultStyle(Component component) {
        // Replaces any existing color with a fixed one and turns italic off unless the component
        // already sets it.
        return component.color(TextColor.color(43520)).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
