package itemsadder.block;

/**
 * The value registered for an item name by ItemRegistration.
 */
class ItemInfo {
    final boolean value;

    ItemInfo(boolean value) {
        this.value = value;
    }
}
