// Stand-in for the game server API (org.bukkit.inventory.meta.components): only what the plug-in calls.
package org.bukkit.inventory.meta.components;

import java.util.List;
import org.bukkit.Color;

public interface CustomModelDataComponent {
    void setColors(List<Color> colors);
}
