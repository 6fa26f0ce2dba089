/*
 * Registers custom smithing recipes with the server and fills in the smithing result for players.
 * onRecipeLoaded gives each recipe a namespaced key, builds a Bukkit SmithingTransformRecipe from
 * its three ingredient choices, and records the recipe here and in the shared recipe manager. When
 * the server prepares a smithing result, the handler finds the first loaded recipe matching the
 * template, base and addition slots. It then sets that recipe's result, or clears the result if
 * the player lacks permission. A per-player timestamp map throttles repeated prepare events and is
 * emptied when a player quits.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.plugin.Plugin;

public class SmithingRecipeRegistry implements RecipeManager2<SmithingRecipe>, ManagedListener {
    public final List<SmithingRecipe> recipes = new ArrayList();
    public final Map<NamespacedKey, SmithingRecipe> recipesByKey = new HashMap();
    private final ItemRegistry manager;
    /**
     * Weak keys let an entry go away once nothing else holds the player; quit events also remove
     * entries explicitly.
     */
    private final WeakHashMap<Player, Long> lastPrepareTimes = new WeakHashMap();

    public SmithingRecipeRegistry(Plugin plugin, ItemRegistry manager) {
        this.manager = manager;
        // Registering in the constructor means the event handlers below are live as soon as the
        // object exists.
        EventRegistrar.register(this, plugin);
    }

    @Override
    public String getRecipeType() {
        return "Smithing";
    }

    @Override
    public void unregister() {
        // Unregisters the listeners through the interface default, then empties the local recipe
        // list.
        ManagedListener.super.unregister();
        this.recipes.clear();
    }

    @Override
    public void onRecipeLoaded(SmithingRecipe recipe, String namespace, String id) {
        // The id is lower-cased; for example namespace "pack" and id "Ruby_Sword" give
        // pack:ruby_sword.
        NamespacedKey key = new NamespacedKey(namespace, id.toLowerCase());

        try {
            // If resolveKey throws RecipeRegistrationException, the key built above is kept and
            // registration continues with it.
            key = this.resolveKey(this.recipesByKey, recipe, key, namespace, id);
        } catch (RecipeRegistrationException ignored) {
        }

        recipe.setKey(key);
        // Ingredients are passed in the order template, base, addition, which is the order the
        // Bukkit SmithingTransformRecipe constructor expects after the key and result.
        SmithingTransformRecipe recipeBukkit = new SmithingTransformRecipe(key, recipe.getStack(), recipe.firstIngredient.recipeChoice, recipe.secondIngredient.recipeChoice, recipe.thirdIngredient.recipeChoice);
        recipe.registerRecipe(recipeBukkit);
        this.recipes.add(recipe);
        this.manager.recipeManager.addRecipe((CustomRecipe)recipe);
        this.manager.recipeManager.addShapedRecipe(recipe);
        if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading")) {
            if (recipe.getCustomItem() != null) {
                PluginLogger.log("Registered smithing recipe " + recipe.getKey() + " for: " + recipe.getCustomItem().getNamespacedID());
            } else {
                PluginLogger.log("Registered smithing recipe " + recipe.getKey() + " for: " + String.valueOf(recipe.getStack().getType()));
            }
        }

    }

    @Override
    public List<SmithingRecipe> getRecipesFor(CustomItem customItem) {
        return this.manager.recipeManager.getRecipes(SmithingRecipe.class, customItem);
    }

    @Override
    public List<SmithingRecipe> getKeysFor(CustomItem customItem) {
        return this.manager.recipeManager.getIngredients(SmithingRecipe.class, customItem);
    }

    public Set<SmithingRecipe> getAllRecipesFor(CustomItem customItem) {
        // Recipes from getRecipesFor come first and those from getKeysFor are added after them; a
        // recipe found in both lists appears once, at its first position.
        Set<SmithingRecipe> out = new LinkedHashSet(this.getRecipesFor(customItem));
        out.addAll(this.getKeysFor(customItem));
        return out;
    }

    public SmithingRecipe findRecipe(ItemStack template, ItemStack base, ItemStack addition) {
        // Scans linearly in load order. The first recipe whose matches accepts all three stacks
        // wins, and null means no recipe matched.
        Iterator iterator = this.recipes.iterator();

        SmithingRecipe recipe;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            recipe = (SmithingRecipe)iterator.next();
        } while(!recipe.matches(template, base, addition));

        return recipe;
    }

    /**
     * MONITOR priority runs after the other listeners, so the result set here is the one left
     * standing.
     */
    @EventHandler(
        ignoreCancelled = true,
        priority = EventPriority.MONITOR
    )
    private void onPrepareSmithing(PrepareSmithingEvent event) {
        HumanEntity viewer = event.getView().getPlayer();
        // Only players are handled; other viewers leave the event unchanged.
        if (viewer instanceof Player) {
            Player player = (Player)viewer;
            Long prevMs = this.lastPrepareTimes.getOrDefault(player, null);
            // Skip repeated prepare events fired within 50 ms of the last one.
            if (prevMs != null && System.currentTimeMillis() - prevMs < 50L && ItemUtils.isEmptyStack(event.getResult())) {
                return;
            }

            // The timestamp is refreshed only for events that pass the throttle. For example, with
            // an empty result at 0, 30 and 60 ms, the event at 30 is skipped (30 < 50) and the one
            // at 60 passes (60 - 0 = 60).
            this.lastPrepareTimes.put(player, System.currentTimeMillis());
            SmithingInventory smithingInventory = event.getInventory();
            if (smithingInventory.getType() == InventoryType.SMITHING) {
                SmithingRecipe recipe = this.findRecipe(getTemplate(smithingInventory), getBase(smithingInventory), getAddition(smithingInventory));
                // When no custom recipe matches, the server's own result is left in place.
                if (recipe != null) {
                    if (!PermissionChecks.canUseRecipe(player, recipe)) {
                        // Without permission the result becomes air, and onCraftDelayed is
                        // scheduled for this player and recipe with a delay of 5.
                        event.setResult(new ItemStack(Material.AIR));
                        SchedulerUtils.runSyncLater(() -> {
                            AbstractRecipeHandler.onCraftDelayed(player, recipe);
                        }, 5L);
                    } else {
                        // The result is built from the item currently in the base slot.
                        event.setResult(recipe.buildResult(getBase(smithingInventory)));
                    }
                }

                return;
            }
        }

    }

    @EventHandler
    private void onPlayerQuit(PlayerQuitEvent event) {
        this.lastPrepareTimes.remove(event.getPlayer());
    }

    /**
     * Slot indices used here: 0 is the template, 1 the base, 2 the addition, and raw slot 3 is the
     * output.
     */
    private static ItemStack getTemplate(SmithingInventory smithingInventory) {
        return smithingInventory.getItem(0);
    }

    private static ItemStack getBase(SmithingInventory smithingInventory) {
        return smithingInventory.getItem(1);
    }

    private static void setBase(SmithingInventory smithingInventory, ItemStack itemStack) {
        smithingInventory.setItem(1, itemStack);
    }

    private static ItemStack getAddition(SmithingInventory smithingInventory) {
        return smithingInventory.getItem(2);
    }

    private static void setAddition(SmithingInventory smithingInventory, ItemStack itemStack) {
        smithingInventory.setItem(2, itemStack);
    }

    private boolean isOutputSlotClick(InventoryClickEvent e) {
        return e.getRawSlot() == 3;
    }
}
