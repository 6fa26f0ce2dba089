package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class IncrementPlayerStatAction extends ItemAction {

    final String statName;
    final float amount;

    public IncrementPlayerStatAction(String statName, float amount) {
        this.statName = statName;
        this.amount = amount;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        // A missing stat reads as 0, like the decrement action.
        float currentValue = ItemRegistry.getInstance().packServer.getValue(player, this.statName, 0f);
        ItemRegistry.getInstance().entityManager.setStatValue(player, this.statName, currentValue + this.amount);
        if (Main.configFile.getBoolean("debug.huds.log-triggers")) {
            PluginLogger.log("IncrementPlayerStatValue " + statName + ": " + amount);
        }
        return ItemResult.success();
    }
}
