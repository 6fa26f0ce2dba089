/*
 * Lowers a named player stat by a fixed amount, reading the current value from the registry's pack
 * server with a default of 0 and writing the difference through the entity manager, with optional
 * debug logging.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class DecrementStatAction extends ItemAction {

    final String statName;
    final float amount;

    public DecrementStatAction(String statName, float amount) {
        this.statName = statName;
        this.amount = amount;
    }

    @Override
    public ItemResult handle(Event event, CustomItem customItem, ItemStack usedItem, Player player) {
        float currentValue = ItemRegistry.getInstance().packServer.getValue(player, this.statName, 0f);
        // Example: a stat at 10 with amount 2.5 becomes 7.5; no lower bound is applied, so an
        // unset stat goes to -2.5.
        float newValue = currentValue - this.amount;
        ItemRegistry.getInstance().entityManager.setStatValue(player, this.statName, newValue);
        if(Main.configFile.getBoolean("debug.huds.log-triggers")) {
            PluginLogger.log("DecrementPlayerStatValue " + statName + ": " + amount);
        }

        return ItemResult.success();
    }

}
