package itemsadder.block;

/**
 * The side a status HUD fills from: RIGHT puts the full images first, LEFT puts them last.
 */
public enum HudDirection {
    LEFT,
    RIGHT
}
