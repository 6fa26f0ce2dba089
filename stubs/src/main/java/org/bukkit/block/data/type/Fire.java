// Stand-in for the game server API (org.bukkit.block.data.type): only what the plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.block.data.MultipleFacing;

public interface Fire extends MultipleFacing {
    int getAge();

    void setAge(int age);

    int getMaximumAge();
}
