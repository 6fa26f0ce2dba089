// Stand-in for ExecutableItems (com.ssomar.score): one configured item.
package com.ssomar.score.api.executableitems.config;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import java.util.Map;
import java.util.Optional;

public interface ExecutableItemInterface {
    ItemStack buildItem(int amount, Optional<Player> creator, Optional<Map<String, Object>> settings);
}
