/*
 * Callback type that runs one typed event for a custom item and its stack.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;

@FunctionalInterface
public interface EventExecutor<T> {

    void execute(T event, CustomItem customItem, ItemStack item);

}
