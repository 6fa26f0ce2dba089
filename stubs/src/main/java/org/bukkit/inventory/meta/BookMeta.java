// Stand-in for the game server API (org.bukkit.inventory.meta): only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;

public interface BookMeta extends ItemMeta {
    Component title();

    Component author();

    List<Component> pages();

    BookMetaBuilder toBuilder();

    void setTitle(String title);

    void setAuthor(String author);

    void setGeneration(Generation generation);

    void setPages(List<String> pages);

    @Override
    BookMeta clone();

    enum Generation {
        ORIGINAL, COPY_OF_ORIGINAL, COPY_OF_COPY, TATTERED
    }

    interface BookMetaBuilder {
        BookMetaBuilder title(Component title);

        BookMetaBuilder author(Component author);

        BookMetaBuilder pages(List<Component> pages);

        BookMeta build();
    }
}
