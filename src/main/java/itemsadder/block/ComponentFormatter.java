package itemsadder.block;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

/**
 * Formats a text typed for an item name: without a style of its own it is not italic, as item
 * names set by hand would otherwise be shown.
 */
public final class ComponentFormatter {
    private ComponentFormatter() {
    }

    public static Component format(Component component) {
        return component.decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
