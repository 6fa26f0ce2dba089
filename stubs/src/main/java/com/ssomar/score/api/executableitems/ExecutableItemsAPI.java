// Stand-in for ExecutableItems (com.ssomar.score): its API entry. Items are added with addExecutableItem.
package com.ssomar.score.api.executableitems;

import com.ssomar.score.api.executableitems.config.ExecutableItemInterface;
import com.ssomar.score.api.executableitems.config.ExecutableItemsManagerInterface;
import org.bukkit.inventory.ItemStack;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class ExecutableItemsAPI {
    private static final Map<String, ItemStack> ITEMS = new ConcurrentHashMap<>();

    private ExecutableItemsAPI() {
    }

    public static void addExecutableItem(String id, ItemStack item) {
        ITEMS.put(id, item.clone());
    }

    public static ExecutableItemsManagerInterface getExecutableItemsManager() {
        return id -> Optional.ofNullable(ITEMS.get(id)).map(item -> (ExecutableItemInterface) (amount, creator, settings) -> {
            ItemStack built = item.clone();
            built.setAmount(amount);
            return built;
        });
    }
}
