// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.core;

public class LayeredRegistryAccess {
    private final RegistryAccess composite;

    public LayeredRegistryAccess(RegistryAccess composite) {
        this.composite = composite;
    }

    public RegistryAccess compositeAccess() { return composite; }
}
