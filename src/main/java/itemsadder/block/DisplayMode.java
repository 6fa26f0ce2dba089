/*
 * Only TITLE, HUD and BOSSBAR count as visible.
 */
package itemsadder.block;

public enum DisplayMode {
    HIDDEN,
    VANILLA,
    TITLE,
    HUD,
    BOSSBAR;

    public boolean isVisible() {
        return this != HIDDEN && this != VANILLA;
    }
}
