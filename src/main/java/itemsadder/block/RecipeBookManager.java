/*
 * Static access to one lazily created handler that NmsProvider builds for AbstractRecipeHandler.
 * The send methods keep the CustomRecipes that pass PermissionChecks.canUseRecipe and forward
 * their keys to the handler's sendRecipes. reload tears down the handler and matching root-logger
 * filters, adds RecipeLogFilter when configured, then registers the handler again.
 */
package itemsadder.block;

import itemsadder.m.NmsProvider;
import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;

import dev.lone.itemsadder.PermissionChecks;

public final class RecipeBookManager {
    private final AbstractRecipeHandler handler;
    private static RecipeBookManager instance;

    RecipeBookManager() {
        this.handler = (AbstractRecipeHandler)NmsProvider.createInstance(AbstractRecipeHandler.class);
    }

    /**
     * Null or empty input sends nothing, and neither does a list where no recipe is permitted;
     * three recipes with one permitted send a one-key list.
     */
    public static void sendUnlocked(Player player, LinkedList<CustomRecipe> listRecipes) {
        if (listRecipes != null && !listRecipes.isEmpty()) {
            List<NamespacedKey> filtered = new ArrayList<>();

            for (CustomRecipe customRecipe : listRecipes) {
                if (PermissionChecks.canUseRecipe(player, customRecipe)) {
                    filtered.add(customRecipe.getKey());
                }
            }

            if (!filtered.isEmpty()) {
                sendRecipeList(player, filtered);
            }
        }

    }

    public static void sendRecipe(Player player, CustomRecipe customRecipe) {
        sendRecipeIf(player, customRecipe, true);
    }

    /**
     * A null recipe is ignored. Passing false for requirePermission skips the check, which
     * sendRecipe always requests.
     */
    public static void sendRecipeIf(Player player, CustomRecipe customRecipe, boolean requirePermission) {
        if (customRecipe != null && (!requirePermission || PermissionChecks.canUseRecipe(player, customRecipe))) {
            sendRecipeList(player, Collections.singletonList(customRecipe.getKey()));
        }
    }

    public static void sendAllRecipes(Player player) {
        // The keys are copied into a new list rather than handing over the live key set.
        getHandler().sendRecipes(player, new java.util.ArrayList<NamespacedKey>(BukkitRecipeUtils.registeredRecipes.keySet()));
    }

    public static void sendRecipeList(Player player, List<NamespacedKey> recipes) {
        getHandler().sendRecipes(player, recipes);
    }

    private void register() {
        // A null handler from NmsProvider only logs an error here.
        if (this.handler != null) {
            this.handler.register();
        } else {
            PluginLogger.error("Failed to register VanillaRecipebook");
        }

    }

    private static RecipeBookManager getInstance() {
        if (instance == null) {
            instance = new RecipeBookManager();
        }

        return instance;
    }

    public static AbstractRecipeHandler getHandler() {
        return getInstance().handler;
    }

    public static void reload() {
        // Unregistering first removes the previous handler and filters before new ones go on, and
        // the filter is attached before register runs.
        unregister();
        installLogFilter();
        getInstance().register();
    }

    public static void unregister() {
        if (instance != null && instance.handler != null) {
            instance.handler.unregister();
        }

        // Runs even when no instance exists yet.
        removeLogFilters();
    }

    private static void installLogFilter() {
        // A missing key reads as true, so filtering is on by default.
        boolean shouldFilter = Main.configFile.getBoolean("recipes.hide-vanilla-unrecognized-recipe-errors", true);
        if (shouldFilter) {
            org.apache.logging.log4j.core.Logger coreRoot = (Logger) LogManager.getRootLogger();
            coreRoot.addFilter(new RecipeLogFilter());
        }
    }

    // Removes every root logger filter that belongs to this plugin
    private static void removeLogFilters() {
        Logger coreRoot = (Logger) LogManager.getRootLogger();
        coreRoot.getFilters().forEachRemaining(filter -> {
            // Class.toString() yields "class " plus the full name, so this is a substring test on
            // the fully qualified class name.
            if (filter.getClass().toString().contains("dev.lone.itemsadder")) {
                coreRoot.get().removeFilter(filter);
            }
        });
    }

    // Blanks out pattern characters that have no ingredient mapped
    public static String[] filterPattern(String[] rows, Map<Character, ?> items) {
        // Rows are rewritten in place and the same array is returned, with each row's length kept;
        // a key mapped to null counts as missing. With only 'A' mapped, {"AB", "C A"} becomes {"A
        // ", "  A"}.
        char[] arr;
        for(int i = 0; i < rows.length; ++i) {
            StringBuilder sb = new StringBuilder(rows[i].length());
            arr = rows[i].toCharArray();
            int length = arr.length;

            for(int j = 0; j < length; ++j) {
                char chars = arr[j];
                sb.append(items.get(chars) == null ? ' ' : chars);
            }

            rows[i] = sb.toString();
        }

        return rows;
    }

}
