// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final String name;

    public MenuType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
