package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.CustomStack;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Runs a loaded script for this item and reports any errors or slow runs as a failure.
 */
public class ScriptAction extends ItemAction
{
    public final String scriptName;
    ClassDescriptor script;

    public ScriptAction(String scriptName, ClassDescriptor script)
    {
        this.scriptName = scriptName;
        this.script = script;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        try {
            LoadResult result = ItemRegistry.getInstance().scriptManager.runScript(script, Main.getInstance(), event, player, CustomStack.fromInternal(customItem), stack);
            // A result with data means the script failed; listed errors are logged when present,
            // otherwise the stack trace is.
            if(result.hasData()) {
                if(result.getNames() != null) {
                    PluginLogger.warn("Error executing script: " + this.scriptName);
                    for (String error : result.getNames()) {
                        PluginLogger.warn(error);
                    }
                }
                else if(result.getError() != null) {
                    PluginLogger.warn("Error executing script: " + this.scriptName);
                    PluginLogger.warn("StackTrace: ", result.getError());
                }
                return ItemResult.failure();
            }
            else {
                // A run that succeeded but took more than 1000 ms, going by the warning's unit, is
                // still reported as a failure.
                if(result.getTimestamp() > 1000) {
                    PluginLogger.warn("[Scripts] '" + this.scriptName + "' took too long to execute: " + result.getTimestamp() + "ms");
                    return ItemResult.failure();
                }
            }
        }
        catch (Exception e) {
            PluginLogger.warn("Unexpected executing script: " + this.scriptName);
            e.printStackTrace();
            return ItemResult.failure();
        }
        return ItemResult.success(stack);
    }
}
