package itemsadder.block;

/**
 * Where a thrown custom trident is in its pickup: not picked up, flying to the player who picked
 * it up, or returning by loyalty.
 */
public enum PickupMode {
    NONE,
    PICKING_UP,
    LOYAL_PICKING_UP;

    public boolean isPickingUp() {
        return this != NONE;
    }
}
