/*
 * Runs /iaconfig admin operations that delete or disable a custom item, every item in a namespace,
 * or the recipes tied to an item, editing config files and then reloading the plugin. Each
 * operation needs two identical invocations. The first records a PendingCommand for the sender in
 * pendingOperations along with a warning, and a repeat with the same label and arguments within
 * its timeout runs the callback. Item and namespace lookups resolve the targets, and the callbacks
 * edit and save config. applyToRecipes walks the three recipe kinds through recipeManager, and
 * reloadPlugin schedules a full reload once something changed.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * iaconfig command — allows admins to delete/disable items and recipes.
 */
public class ConfigCommand extends BaseCommand {
    /**
     * Holds at most one pending confirmation per sender. Because the keys are weak, an entry can
     * disappear once the sender object is no longer referenced elsewhere; the sender's next run
     * then starts a fresh confirmation.
     */
    final WeakHashMap pendingOperations = new WeakHashMap();

    public ConfigCommand() {
        Main.getPluginCommand("iaconfig").setExecutor(this);
    }

    @Override
    public boolean onCommand(@NotNull final CommandSender sender, @NotNull final Command command, @NotNull final String label, @NotNull final String[] args) {
        if (!this.checkPluginReady(sender, command)) {
            return true;
        }
        runSubcommand(sender, label, args);
        return true;
    }

    private void runSubcommand(CommandSender sender, String label, String[] args) {
        // Every subcommand needs three arguments: group, action and target. For example,
        // "/iaconfig item delete myitems:red_sword" gives {"item", "delete", "myitems:red_sword"}.
        // An unknown group or action falls through the switches and returns without a message.
        if (args.length < 3) {
            PluginLogger.sendPrefixed(sender, Main.langFile.getString("wrong-command-usage"));
            return;
        }
        switch (args[0]) {
            case "item":
                switch (args[1]) {
                    case "delete":
                        // The permission check comes before the confirmation step, so a sender
                        // without the permission never gets a pending operation recorded.
                        if (!PermissionChecks.checkPermissionWithDetail(sender, "ia.admin.iaconfig.item.delete", true)) return;
                        applyToItem(sender, label, args, PathUtils.colorize("&cWARNING: if you delete this item you won't be able to use the command to delete recipes of this item.\nConsider using &6/iaconfig recipes deleteofitem " + args[2] + "&c before."), true, (Function<CustomItem, Boolean>) customItem -> {
                            // Removing the whole "items.<id>" section takes the item's definition
                            // out of its file, and save() persists this before the delayed reload
                            // reads the files again.
                            customItem.getConfigFile().remove("items." + customItem.getId());
                            customItem.getConfigFile().save();
                            PluginLogger.sendPrefixed(sender, PathUtils.colorize("&aDeleted &e" + customItem.getNamespacedID() + "&a from file: &e" + customItem.getFileName()));
                            return true;
                        });
                        return;
                    case "disable":
                        if (!PermissionChecks.checkPermissionWithDetail(sender, "ia.admin.iaconfig.item.disable", true)) return;
                        applyToItem(sender, label, args, PathUtils.colorize("&cWARNING: if you disable this item you won't be able to use the command to disable/delete recipes of this item. You will have to re-enable it manually.\nConsider using &6/iaconfig recipes disableofitem " + args[2] + "&c before."), true, (Function<CustomItem, Boolean>) customItem -> {
                            // Disabling only writes "items.<id>.enabled: false". The definition
                            // stays in the file, so the item can be turned back on there by hand.
                            customItem.getConfigFile().set("items." + customItem.getId() + ".enabled", false);
                            customItem.getConfigFile().save();
                            PluginLogger.sendPrefixed(sender, PathUtils.colorize("&aDisabled &e" + customItem.getNamespacedID() + "&a from file: &e" + customItem.getFileName()));
                            return true;
                        });
                        return;
                }
                return;
            case "namespace":
                switch (args[1]) {
                    case "delete":
                        if (!PermissionChecks.checkPermissionWithDetail(sender, "ia.admin.iaconfig.namespace.delete", true))
                            return;
                        // For each item of the namespace, this callback removes the item and then
                        // deletes every crafting, cooking and anvil recipe tied to it. The summed
                        // count only decides whether the extra recipe message is sent.
                        applyToNamespace(sender, label, args, ChatColor.RED + "WARNING: if you delete this namespace it will delete both items and recipes which use these items!", true, (Function<CustomItem, Boolean>) customItem -> {
                            customItem.getConfigFile().remove("items." + customItem.getId());
                            customItem.getConfigFile().save();
                            PluginLogger.sendPrefixed(sender, ChatColor.GREEN + "Deleted " + customItem.getNamespacedID() + " from file: " + customItem.getFileName());
                            int countdeleted = 0;
                            countdeleted += applyToRecipes(CraftingTableRecipe.class, customItem, (Function<CustomRecipe, Object>) this::deleteRecipe);
                            countdeleted += applyToRecipes(CookingRecipeEntry.class, customItem, (Function<CustomRecipe, Object>) this::deleteRecipe);
                            countdeleted += applyToRecipes(AnvilRecipe.class, customItem, (Function<CustomRecipe, Object>) this::deleteRecipe);
                            if (countdeleted > 0)
                                PluginLogger.sendPrefixed(sender, PathUtils.colorize("&aDeleted &e" + countdeleted + "&a recipes which use/create item &e" + customItem.getNamespacedID()));
                            return true;
                        });
                        return;
                    case "disable":
                        if (!PermissionChecks.checkPermissionWithDetail(sender, "ia.admin.iaconfig.namespace.disable", true)) return;
                        // A null warning is passed, and false for the generic warning, so
                        // reloadPlugin later prints only the reload notice, with no resource-pack
                        // warning.
                        applyToNamespace(sender, label, args, null, false, (Function<CustomItem, Boolean>) customItem -> {
                            customItem.getConfigFile().set("items." + customItem.getId() + ".enabled", false);
                            customItem.getConfigFile().save();
                            PluginLogger.sendPrefixed(sender, PathUtils.colorize("&aDisabled &e" + customItem.getNamespacedID() + "&a from file: &e" + customItem.getFileName()));
                            int countdisabled = 0;
                            countdisabled += applyToRecipes(CraftingTableRecipe.class, customItem, (Function<CustomRecipe, Object>) this::disableRecipe);
                            countdisabled += applyToRecipes(CookingRecipeEntry.class, customItem, (Function<CustomRecipe, Object>) this::disableRecipe);
                            countdisabled += applyToRecipes(AnvilRecipe.class, customItem, (Function<CustomRecipe, Object>) this::disableRecipe);
                            if (countdisabled > 0)
                                PluginLogger.sendPrefixed(sender, PathUtils.colorize("&aDisabled &e" + countdisabled + "&a recipes which use/create item &e" + customItem.getNamespacedID()));
                            return true;
                        });
                        return;
                }
                return;
            case "recipes":
                switch (args[1]) {
                    case "deleteofitem":
                        if (!PermissionChecks.checkPermissionWithDetail(sender, "ia.admin.iaconfig.recipes.deleteofitem", true))
                            return;
                        // The callback's result matters here. It returns false when no recipe of
                        // the three kinds had a source file, which makes applyToItem report that
                        // nothing changed and skip the reload.
                        applyToItem(sender, label, args, null, false, (Function<CustomItem, Boolean>) customItem -> {
                            int countdeleted = 0;
                            countdeleted += applyToRecipes(CraftingTableRecipe.class, customItem, (Function<CustomRecipe, Object>) this::deleteRecipe);
                            countdeleted += applyToRecipes(CookingRecipeEntry.class, customItem, (Function<CustomRecipe, Object>) this::deleteRecipe);
                            countdeleted += applyToRecipes(AnvilRecipe.class, customItem, (Function<CustomRecipe, Object>) this::deleteRecipe);
                            if (countdeleted > 0) {
                                PluginLogger.sendPrefixed(sender, PathUtils.colorize("&aDeleted &e" + countdeleted + "&a recipes which use/create item &e" + customItem.getNamespacedID()));
                                return true;
                            } else {
                                return false;
                            }
                        });
                        return;
                    case "disableofitem":
                        if (!PermissionChecks.checkPermissionWithDetail(sender, "ia.admin.iaconfig.recipes.disableofitem", true))
                            return;
                        applyToItem(sender, label, args, null, false, (Function<CustomItem, Boolean>) customItem -> {
                            int countdisabled = 0;
                            countdisabled += applyToRecipes(CraftingTableRecipe.class, customItem, (Function<CustomRecipe, Object>) this::disableRecipe);
                            countdisabled += applyToRecipes(CookingRecipeEntry.class, customItem, (Function<CustomRecipe, Object>) this::disableRecipe);
                            countdisabled += applyToRecipes(AnvilRecipe.class, customItem, (Function<CustomRecipe, Object>) this::disableRecipe);
                            if (countdisabled > 0) {
                                PluginLogger.sendPrefixed(sender, PathUtils.colorize("&aDisabled &e" + countdisabled + "&a recipes which use/create item &e" + customItem.getNamespacedID()));
                                return true;
                            } else {
                                return false;
                            }
                        });
                        return;
                }
        }
    }

    /**
     * Removes the recipe's section at configPath from its source config and logs the change;
     * recipes without a source are left alone. The returned null is ignored, because
     * applyToRecipes saves the file itself afterwards.
     */
    private Function deleteRecipe(CustomRecipe recipe) {
        if (recipe.source != null) {
            PluginLogger.log(PathUtils.colorize("&eDeleted recipe: &2" + recipe.configPath + "&e from file: &2" + recipe.source.getFileName()));
            recipe.source.remove(recipe.configPath);
        }
        return null;
    }

    /**
     * Works like deleteRecipe, but sets configPath + ".enabled" to false and keeps the recipe in
     * its file.
     */
    private Function disableRecipe(CustomRecipe recipe) {
        if (recipe.source != null) {
            PluginLogger.log(PathUtils.colorize("&eDisabled recipe: &2" + recipe.configPath + "&e from file: &2" + recipe.source.getFileName()));
            recipe.source.set(recipe.configPath + ".enabled", false);
        }
        return null;
    }

    /**
     * Resolves args[2] as a full namespaced ID, then runs the callback only when the sender
     * repeats a matching command within the pending timeout. For example, the first "/iaconfig
     * item delete myitems:red_sword" only records the pending command and its warning; sending the
     * same command again in time deletes the item and reloads.
     */
    private void applyToItem(CommandSender sender, String label, String[] args, String warningMessage, boolean displayGenericWarning, Function callback) {
        String itemName = args[2];
        // A bare name without a colon is rejected before the registry lookup, so only
        // "namespace:id" forms reach getItem.
        if (!itemName.contains(":")) {
            PluginLogger.sendPrefixed(sender, PathUtils.colorize("&eSpecify the complete identifier for the item &2" + itemName + "&e. For example &2myitems:red_sword"));
            return;
        }
        CustomItem customItem = ItemRegistry.getInstance().getItem(itemName);
        if (customItem == null) {
            PluginLogger.sendPrefixed(sender, ChatColor.YELLOW + "Can't find item " + itemName);
            return;
        }
        PendingCommand pendingCommand = (PendingCommand) this.pendingOperations.get(sender);
        if (pendingCommand != null && pendingCommand.matches(label, args)) {
            // An expired match is treated like a new request: it is recorded again and has to be
            // confirmed once more.
            if (!pendingCommand.isWithinTimeout(label, args)) {
                PendingCommand.remember(pendingOperations, sender, label, args, warningMessage);
                return;
            }
            // The callbacks in runSubcommand return a Boolean. False means nothing was changed, so
            // the sender is told and no reload is scheduled.
            if (!(boolean) callback.apply(customItem)) {
                PluginLogger.sendPrefixed(sender, PathUtils.colorize("&eNo operation done for item &2" + customItem.getNamespacedID() + "&e, failed to find anything to change."));
                return;
            }
            this.reloadPlugin(sender, displayGenericWarning);
        } else {
            PendingCommand.remember(pendingOperations, sender, label, args, warningMessage);
        }
    }

    private void applyToNamespace(CommandSender sender, String label, String[] args, String warningMessage, boolean displayGenericWarning, Function callback) {
        String namespaceName = args[2];
        if (namespaceName.contains(":")) {
            PluginLogger.sendPrefixed(sender, ChatColor.YELLOW + "Specify enter a valid namespace.");
            return;
        }
        // A namespace is accepted only if it is present in the registry's blockedKeys set; a name
        // containing a colon has already been refused above as an item ID.
        if (!ItemRegistry.getInstance().blockedKeys.contains(namespaceName)) {
            PluginLogger.sendPrefixed(sender, ChatColor.YELLOW + "Can't find namespace " + namespaceName);
            return;
        }
        PendingCommand pendingCommand = (PendingCommand) this.pendingOperations.get(sender);
        if (pendingCommand != null && pendingCommand.matches(label, args)) {
            if (!pendingCommand.isWithinTimeout(label, args)) {
                PendingCommand.remember(pendingOperations, sender, label, args, warningMessage);
                return;
            }
            int numberChanges = 0;
            // The namespace's items come from blockStateMap, keyed by namespace name. A missing
            // entry leaves numberChanges at 0, and the "no operation done" message is sent.
            HashMap<String, CustomItem> items = (HashMap<String, CustomItem>) ItemRegistry.getInstance().blockStateMap.get(namespaceName);
            if (items != null) {
                for (Map.Entry<String, CustomItem> stringCustomItemEntry : items.entrySet()) {
                    String id = stringCustomItemEntry.getKey();
                    if ((boolean) callback.apply(stringCustomItemEntry.getValue())) {
                        // numberChanges works as a flag here: one successful callback is enough to
                        // trigger a single reload after the loop.
                        numberChanges = 1;
                    }
                }
            }
            if (numberChanges == 0) {
                PluginLogger.sendPrefixed(sender, PathUtils.colorize("&eNo operation done for namespace &2" + namespaceName + "&e, failed to find anything to change."));
                return;
            }
            this.reloadPlugin(sender, displayGenericWarning);
        } else {
            PendingCommand.remember(pendingOperations ,sender, label, args, warningMessage);
        }
    }

    /**
     * The reload is delayed by 100 ticks, which is the announced 5 seconds at the standard 20
     * ticks per second. It runs through runSyncLater, and its completion callback tells the sender
     * when it has finished.
     */
    private void reloadPlugin(CommandSender sender, boolean displayGenericWarning) {
        if (displayGenericWarning)
            PluginLogger.sendPrefixed(sender, ChatColor.YELLOW + "WARNING: Textures and models are not automatically deleted from the resource_pack folder to avoid mistakes.");
        PluginLogger.sendPrefixed(sender, ChatColor.YELLOW + "Reloading the plugin in 5 seconds...");
        SchedulerUtils.runSyncLater(() -> CompressionUtils.reloadAll(false, () -> PluginLogger.sendPrefixed(sender, ChatColor.GREEN + "Reloaded plugin.")), 100L);
    }

    /**
     * Counts only recipes whose source is non-null and saves that source after each callback.
     * Recipes without a source still go through the callback but add nothing to the count. For an
     * item used by two crafting recipes with files and one without, the crafting pass returns 2.
     */
    private int applyToRecipes(Class recipeType, CustomItem customItem, Function callback) {
        int number = 0;
        LinkedList<CustomRecipe> allOfItem = ItemRegistry.getInstance().recipeManager.getRecipes(recipeType, customItem);
        for (CustomRecipe recipe : allOfItem) {
            callback.apply(recipe);
            if (recipe.source != null) {
                recipe.source.save();
                number++;
            }
        }
        return number;
    }
}
