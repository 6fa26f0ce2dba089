/*
 * Runs a named script when an item is used, and through its nested builder and action for custom
 * entity events. The item path loads the script by name and runs it through the registry's event
 * bus with the event, the player, the API stack and the raw stack. Errors, exceptions and slow
 * runs all count as failure. EntityScriptBuilder collects the script name, which also becomes the
 * component key, and builds an EntityScriptAction that runs the same script with the entity's API
 * wrapper.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.CustomStack;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ScriptAction extends ItemAction
{
    public final String scriptName;

    public ScriptAction(String scriptName, ClassDescriptor script)
    {
        this.scriptName = scriptName;
    }

    @Override
    public ItemResult handle(final Event event, final CustomItem customItem, final ItemStack stack, final Player player)
    {
        try {
            LoadResult result = ItemRegistry.getInstance().eventBus.runItemScript(ScriptLoader.getScript(this.scriptName), Main.getInstance(), event, player, CustomStack.fromInternal(customItem), stack);
            // hasData marks a failed run. It carries either a list of error lines, each of which
            // is logged, or a throwable that is logged with its stack trace.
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
                // A run that finished without errors still fails if it took more than 1000 ms; a
                // 1200 ms run logs a warning and returns failure.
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
        // Only a successful run returns the stack in its result.
        return ItemResult.success(stack);
    }

    /** The builder of the script action of a custom entity's events. */
    public static EntityScriptBuilder builder() {
        return new EntityScriptBuilder();
    }

    public static class EntityScriptBuilder extends AbstractEntityEventActionBuilder {
        String scriptName;
        ClassDescriptor scriptClass;

        public EntityScriptBuilder script(String scriptName) {
            this.scriptName = scriptName;
            // The script name also serves as the builder's key.
            this.setKey(scriptName);
            return this;
        }

        public EntityScriptBuilder scriptClass(ClassDescriptor scriptClass) {
            this.scriptClass = scriptClass;
            return this;
        }

        @Override
        protected EntityScriptBuilder self2() {
            return this;
        }

        @Override
        public AbstractRecipeComponent build2() {
            return new EntityScriptAction(this);
        }

        @Override
        public AbstractRecipeComponent build() {
            // build simply delegates to build2.
            return this.build2();
        }
    }

    /**
     * Runs an entity script for an event of a custom entity, with the entity's API wrapper as
     * $customEntity; $player is the player of the event, if any.
     */
    static class EntityScriptAction extends AbstractRecipeComponent {
        final String scriptName;

        EntityScriptAction(EntityScriptBuilder builder) {
            super(builder);
            this.scriptName = builder.scriptName;
        }

        @Override
        public TransformResult execute(Event event, ModeledEntity modeledEntity, @Nullable Player player) {
            try {
                LoadResult result = ItemRegistry.getInstance().eventBus.runEntityScript(ScriptLoader.getScript(this.scriptName), Main.getInstance(), event, player, modeledEntity.customEntity);
                // Unlike the item path, errors here are reported only with the script name,
                // without the error details.
                if (result.hasData()) {
                    PluginLogger.warn("Error executing script: " + this.scriptName);
                    return TransformResult.failure();
                }
                return TransformResult.success();
            } catch (Exception e) {
                PluginLogger.warn("Unexpected executing script: " + this.scriptName);
                e.printStackTrace();
                return TransformResult.failure();
            }
        }

        @Override
        public TransformResult check(Event event, ModeledEntity modeledEntity) {
            // Pattern matching takes the player from player events; any other event passes null as
            // the player.
            return this.execute(event, modeledEntity, event instanceof PlayerEvent playerEvent ? playerEvent.getPlayer() : null);
        }
    }
}
