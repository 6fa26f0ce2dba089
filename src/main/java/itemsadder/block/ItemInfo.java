package itemsadder.block;

/**
 * The value registered for an item name by ItemRegistration.
 */
class ItemInfo {
    final String value;

    ItemInfo(String value) {
        this.value = value;
    }
}
