/*
 * Looks up an ExecutableItems item by id and builds an ItemStack from it, returning null when that
 * plugin does not know the id.
 */
package dev.lone.itemsadder.Core.OtherPlugins.ExecutableItems;

import com.ssomar.score.api.executableitems.ExecutableItemsAPI;
import com.ssomar.score.api.executableitems.config.ExecutableItemInterface;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public class ExecutableItemsHook {
    public static ItemStack getExecutableItem(String id) {
        ItemStack result = null;
        final Optional<ExecutableItemInterface> executableItem = ExecutableItemsAPI.getExecutableItemsManager().getExecutableItem(id);
        if (executableItem.isPresent()) {
            // Builds a stack of amount 1, passing empty Optionals for both optional build
            // arguments.
            result = executableItem.get().buildItem(1, Optional.empty(), Optional.empty());
        }
        return result;
    }
}
