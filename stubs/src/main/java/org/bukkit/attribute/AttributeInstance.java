// Stand-in for the game server API (org.bukkit.attribute): only what the plug-in calls.
package org.bukkit.attribute;

public interface AttributeInstance {
    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    double getValue();
}
