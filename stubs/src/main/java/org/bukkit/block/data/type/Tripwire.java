// Stand-in for the game server API (org.bukkit.block.data.type): only what the plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.block.data.MultipleFacing;

public interface Tripwire extends MultipleFacing {
    boolean isDisarmed();

    void setDisarmed(boolean disarmed);

    boolean isAttached();

    void setAttached(boolean attached);

    boolean isPowered();

    void setPowered(boolean powered);
}
