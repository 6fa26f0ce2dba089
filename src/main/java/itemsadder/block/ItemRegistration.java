package itemsadder.block;

class ItemRegistration {

    /**
     * Registers an item by dispatching the corresponding command.
     */
    public static void register(String itemName, ItemInfo itemInfo) {
        // The item name and its value are handed straight to the dispatcher with no checks.
        CommandSenderFactory.getCommandSenderFactory().dispatchCommand(itemName, itemInfo.value);
    }
}
