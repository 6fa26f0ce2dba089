/*
 * Keeps custom items consistent in a grindstone, where the inputs sit in slots 0 and 1 and the
 * output in slot 2; the output is either refreshed from its custom item definition or cleared. The
 * constructor registers this module and exactly one event source, chosen by which event class
 * exists. Each source calls handleGrindstone with a consumer that writes the new output.
 */
package itemsadder.block;

import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class GrindstoneListener
implements ListenerModule {
    public GrindstoneListener(Plugin plugin) {
        EventRegistrar.registerIfAbsent(this, plugin);
        // The Paper event is tried first, then the Bukkit one; the click-based legacy listener is
        // used only when neither class is present.
        if (ReflectionUtil.isClassPresent("com.destroystokyo.paper.event.inventory.PrepareGrindstoneEvent")) {
            EventRegistrar.registerIfAbsent(new PaperGrindstoneListener(), plugin);
        } else if (ReflectionUtil.isClassPresent("org.bukkit.event.inventory.PrepareGrindstoneEvent")) {
            EventRegistrar.registerIfAbsent(new BukkitGrindstoneListener(), plugin);
        } else {
            EventRegistrar.registerIfAbsent(new LegacyGrindstoneListener(), plugin);
        }
    }

    static void handleGrindstone(InventoryEvent event, Consumer giveResultConsumer) {
        Inventory inventory = event.getInventory();
        ItemStack slot1 = inventory.getItem(0);
        ItemStack slot2 = inventory.getItem(1);
        // With one input the current output is processed directly; with two inputs, they are first
        // checked against each other.
        if (ItemUtils.isEmptyStack(slot2)) {
            GrindstoneListener.applyGrindstoneResult(slot1, inventory.getItem(2), giveResultConsumer);
        } else {
            GrindstoneListener.handleGrindstoneResult(slot1, slot2, inventory, giveResultConsumer);
        }
    }

    static void handleGrindstoneResult(ItemStack slot1, ItemStack slot2, Inventory inventory, Consumer giveResultConsumer) {
        // When neither input is custom, the vanilla result is left untouched.
        if (!CustomItem.isCustomItem(slot1) && !CustomItem.isCustomItem(slot2)) {
            return;
        }
        // Two different custom items, or a custom item paired with a vanilla one, produce an empty
        // output.
        if (!CustomItem.isSameCustomItem(slot1, slot2)) {
            giveResultConsumer.accept(ItemUtils.emptyStack());
        } else {
            GrindstoneListener.applyGrindstoneResult(slot1, inventory.getItem(2), giveResultConsumer);
        }
    }

    private static void applyGrindstoneResult(ItemStack slot1, ItemStack item, Consumer giveResultConsumer) {
        if (item == null) {
            return;
        }
        CustomItem customItem = ItemRegistry.getInstance().getCustomItem(item);
        if (customItem == null) {
            return;
        }
        CustomItem.refreshItemStack(customItem, item);
        if (ItemsAdderSettings.showAttackDamageAsLore) {
            CustomItem.updateAttributeLore(item, EquipSlot.MAINHAND);
        }
        // When the refreshed output equals the first input, the consumer gets an empty stack and
        // the grindstone offers nothing; otherwise the same refreshed stack object is handed on.
        if (item.equals(slot1)) {
            giveResultConsumer.accept(ItemUtils.emptyStack());
            return;
        }
        giveResultConsumer.accept(item);
    }
}
