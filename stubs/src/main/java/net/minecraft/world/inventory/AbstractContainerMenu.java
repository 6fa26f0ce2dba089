// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public final int containerId;
    public final int l;
    private final MenuType<?> menuType;

    public AbstractContainerMenu(int containerId, MenuType<?> menuType) {
        this.containerId = containerId;
        this.l = containerId;
        this.menuType = menuType;
    }

    public MenuType<?> getType() { return menuType; }
}
