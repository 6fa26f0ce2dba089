package itemsadder.block;

import net.kyori.adventure.text.Component;

/**
 * What a text filter gives back: the component, and whether the filter changed anything in it.
 */
public class ComponentWrapper {
    public final Component component;
    public final boolean changed;

    public ComponentWrapper(Component component, boolean changed) {
        this.component = component;
        this.changed = changed;
    }
}
