/*
 * Registers custom crafting-table recipes with Bukkit and enforces them while players craft.
 * onRecipeLoaded builds a shaped or shapeless Bukkit recipe under the recipe's key, plus a
 * material-only copy under a namespace with AbstractRecipeHandler.FAKE_PREFIX, and records the
 * recipe in recipes, recipesByKey and recipesByName. onPrepareCraft then decides the result shown
 * in the grid, using findRecipeMatching to find the matching custom recipe. onInventoryClick
 * applies the recipe's durability, replacement and consumption rules when the result is taken,
 * then resends the slots to the client. Each such click stamps the player in duplicationTimers,
 * and onInventoryClose empties the grid if the window closes within 50 ms of that stamp; crafter
 * blocks are kept free of custom items.
 */
package itemsadder.block;

import dev.lone.itemsadder.Core.OtherPlugins.CustomCrafting.CustomCraftingWrapper;
import dev.lone.itemsadder.Core.OtherPlugins.mmoitems.MmoItemsHook;
import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CraftingRecipes implements RecipeManager2<CraftingTableRecipe>, ListenerModule {
    /**
     * Every recipe that registered without error, in load order; emptied by unregister.
     */
    public final List recipes = new ArrayList();
    public final Map recipesByName = new HashMap();
    /**
     * Maps the string form of each recipe's final NamespacedKey ("namespace:key") to the recipe;
     * isRegistered and every lookup in findRecipeMatching read from it.
     */
    public final Map recipesByKey = new HashMap();
    private final ItemRegistry manager;
    /**
     * Player to the CraftTimestamp of their last result-slot craft; weak keys let entries for
     * players no longer referenced drop out, and onPlayerQuit removes them as well.
     */
    private final WeakHashMap duplicationTimers = new WeakHashMap();

    /**
     * Registers this object for its event handlers through EventRegistrar, then loads the
     * FurnaceTracker singleton, whose key lookup and ordering findRecipeMatching depends on.
     */
    public CraftingRecipes(Plugin plugin, ItemRegistry manager) {
        this.manager = manager;
        EventRegistrar.register(this, plugin);
        FurnaceTracker.getInstance().load();
    }

    @Override
    public String getRecipeType() {
        return "Crafting";
    }

    @Override
    public void onRecipeLoaded(CraftingTableRecipe tableRecipe, String namespace, String keyName) {
        try {
            // Bukkit keys accept only lowercase namespaces and keys, so both parts are lowercased
            // first, for example "MyPack" and "Ruby_Sword" give mypack:ruby_sword.
            NamespacedKey key = new NamespacedKey(namespace.toLowerCase(), keyName.toLowerCase());

            try {
                // resolveKey checks the key against recipesByKey and may return another one; if it
                // throws RecipeRegistrationException, the lowercased key from above is kept.
                key = resolveKey(recipesByKey, tableRecipe, key, namespace, keyName);
            } catch (RecipeRegistrationException ignored) {
            }

            tableRecipe.setKey(key);

            if (!tableRecipe.shapeless) {
                ShapedRecipe recipe = new ShapedRecipe(key, tableRecipe.getStack());
                // Every ingredient character set below has to appear in this pattern, otherwise
                // Bukkit's setIngredient throws and the catch block logs the shape-character
                // error.
                recipe.shape(tableRecipe.getPattern());

                for (ShapedIngredient ing : (List<ShapedIngredient>) tableRecipe.ingredients) {
                    recipe.setIngredient(ing.getChar(), ing.getChoice());
                    // Each ingredient is also recorded with the recipe manager against this
                    // recipe, alongside the Bukkit registration.
                    this.manager.recipeManager.addChoiceRecipe(tableRecipe, ing);
                }

                recipe.setCategory(tableRecipe.getBookCategory());
                tableRecipe.applyGroup(recipe);
                tableRecipe.registerRecipe(recipe);
                FurnaceTracker.getInstance().addCategory(RecipeCategory.CRAFTING);
                // Material-only copy under the prefixed namespace
                NamespacedKey altKey = new NamespacedKey(AbstractRecipeHandler.FAKE_PREFIX + key.getNamespace(), key.getKey());
                // The copy matches by plain material only, taken from each choice's item stack, so
                // Bukkit will also report it for grids holding ordinary items of those materials;
                // onPrepareCraft then uses findRecipe to check the real recipe and clears the
                // result when nothing matches.
                ShapedRecipe altShaped = new ShapedRecipe(altKey, tableRecipe.getStack());
                altShaped.shape(tableRecipe.getPattern());

                for (ShapedIngredient ing : (List<ShapedIngredient>) tableRecipe.ingredients) {
                    altShaped.setIngredient(ing.getChar(), ing.getChoice().getItemStack().getType());
                }

                BukkitRecipeUtils.registerBukkitRecipe(altShaped);
                // Added only after both Bukkit registrations have succeeded.
                this.recipes.add(tableRecipe);
            } else {
                ShapelessRecipe recipe = new ShapelessRecipe(key, tableRecipe.getStack());

                for (ShapedIngredient ing : (List<ShapedIngredient>) tableRecipe.ingredients) {
                    recipe.addIngredient(ing.getChoice());
                    this.manager.recipeManager.addChoiceRecipe(tableRecipe, ing);
                }

                tableRecipe.applyGroup(recipe);
                tableRecipe.registerRecipe(recipe);
                FurnaceTracker.getInstance().addCategory(RecipeCategory.CRAFTING);
                // Shapeless counterpart of the material-only copy, with the same prefixed
                // namespace and key as the shaped case.
                ShapelessRecipe altShapeless = new ShapelessRecipe(new NamespacedKey(AbstractRecipeHandler.FAKE_PREFIX + key.getNamespace(), key.getKey()), tableRecipe.getStack());

                for (ShapedIngredient ing : (List<ShapedIngredient>) tableRecipe.ingredients) {
                    altShapeless.addIngredient(ing.getChoice().getItemStack().getType());
                }

                BukkitRecipeUtils.registerBukkitRecipe(altShapeless);
                this.recipes.add(tableRecipe);
            }

            this.recipesByKey.put(tableRecipe.getKey().toString(), tableRecipe);
            // Keyed by namespace alone, so a later recipe in the same namespace replaces the
            // earlier one here.
            this.recipesByName.put(namespace, tableRecipe);
            // Registered with the recipe manager both by result and as a recipe; getRecipesFor and
            // getKeysFor later read from that manager.
            this.manager.recipeManager.addRecipeResult(tableRecipe);
            this.manager.recipeManager.addRecipe(tableRecipe);
            // Optional debug log, naming the custom item's namespaced ID when there is one and
            // otherwise the result material.
            if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading")) {
                if (tableRecipe.getCustomItem() != null) {
                    PluginLogger.log("Registered crafting recipe " + tableRecipe.getKey() + " for: " + tableRecipe.getCustomItem().getNamespacedID());
                } else {
                    PluginLogger.log("Registered crafting recipe " + tableRecipe.getKey() + " for: " + tableRecipe.getStack().getType());
                }
            }
        } catch (Throwable e) {
            PluginLogger.error("Error loading recipe '" + namespace + ":" + keyName + "'. Please check shape characters and materials. You may have missed one or used a wrong character", e);
        }

    }

    @Override
    public void unregister() {
        // Runs the listener module's own unregister, then empties the three local collections.
        ListenerModule.super.unregister();
        this.recipes.clear();
        this.recipesByKey.clear();
        this.recipesByName.clear();
    }

    @Override
    public List getRecipesFor(CustomItem item) {
        return this.manager.recipeManager.getRecipes(CraftingTableRecipe.class, item);
    }

    @Override
    public List getKeysFor(CustomItem item) {
        return this.manager.recipeManager.getIngredients(CraftingTableRecipe.class, item);
    }

    /**
     * Recipes that produce the item come first, followed by those returned by getKeysFor; the
     * LinkedHashSet keeps that order and drops any recipe that appears in both lists.
     */
    public Set getAllRecipesFor(CustomItem item) {
        Set set = new LinkedHashSet(this.getRecipesFor(item));
        set.addAll(this.getKeysFor(item));
        return set;
    }

    /**
     * Returns true at the first custom stack in the grid; an array that holds only the result
     * slot, or no custom stacks, gives false.
     */
    public static boolean hasCustomIngredient(ItemStack[] stacks) {
        // Index 0 is the result slot
        for (int i = 1; i < stacks.length; ++i) {
            if (CustomItem.isCustom(stacks[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for a recipe whose key part is armor_dye, in any namespace, when the given stack
     * is custom and is not leather horse armor; onPrepareCraft then empties the result.
     */
    public static boolean isArmorDyeResult(Recipe recipe, ItemStack stack) {
        if (recipe instanceof Keyed) {
            if (((Keyed) recipe).getKey().getKey().equals("armor_dye")) {
                if (CustomItem.isCustom(stack)) {
                    return stack.getType() != Material.LEATHER_HORSE_ARMOR;
                }
            }
        }

        return false;
    }

    /**
     * True when an armor_dye recipe produces leather horse armor that maps to a registered custom
     * item marked dyeable; onPrepareCraft uses it to leave such a result in place.
     */
    public static boolean isArmorDyeCraft(Recipe recipe, @NotNull CraftingInventory inventory) {
        if (recipe instanceof Keyed) {
            if (inventory.getResult() == null || inventory.getResult().getType() != Material.LEATHER_HORSE_ARMOR) {
                return false;
            }

            if (((Keyed) recipe).getKey().getKey().equals("armor_dye")) {
                CustomItem item = ItemRegistry.getInstance().getItem(CustomItem.fromStack(inventory.getResult()));
                if (item != null) {
                    return item.dyeable;
                }
            }
        }

        return false;
    }

    @EventHandler(
            priority = EventPriority.MONITOR
    )
    private void onPrepareCraft(PrepareItemCraftEvent event) {
        Recipe recipe = event.getRecipe();
        CraftingInventory inventory = event.getInventory();
        InventoryView view = event.getView();
        ItemStack result = inventory.getResult();
        if (isArmorDyeResult(recipe, result)) {
            inventory.setResult(ItemUtils.airStack);
            return;
        } else if (recipe instanceof Keyed && (((Keyed)recipe).getKey().getNamespace().equals("minecraft") && ((Keyed)recipe).getKey().getKey().equals("repair_item"))) {
            int count = 0;
            CustomItem item = null;
            if (result != null && result.hasItemMeta()) {
                ItemMeta meta = result.getItemMeta();
                if (meta instanceof Damageable) {
                    Damageable damageable = (Damageable)meta;
                    @Nullable ItemStack @NotNull [] contents = view.getTopInventory().getContents();

                    // Index 0 of the top inventory is the result slot, so the scan covers only the
                    // grid.
                    for(int i = 1; i < contents.length; ++i) {
                        ItemStack stack = contents[i];
                        if (!ItemUtils.isEmptyStack(stack)) {
                            CustomItem cur = ItemRegistry.getInstance().getCustomItem(stack);
                            if (cur == null) {
                                inventory.setResult(ItemUtils.airStack);
                                return;
                            }

                            // Compares each custom item with the previous one, so two custom
                            // swords of one group pass while a sword and a pick of different
                            // groups do not.
                            if (item != null && cur.materialGroup != item.materialGroup) {
                                inventory.setResult(ItemUtils.airStack);
                                return;
                            }

                            item = cur;
                            ++count;
                            if (count > 2) {
                                inventory.setResult(ItemUtils.airStack);
                                return;
                            }
                        }
                    }

                    // With one custom item the count stays at 1 and the vanilla result is left
                    // unchanged.
                    if (count == 2) {
                        // The damage that vanilla worked out for the merged item is copied onto a
                        // fresh stack of the custom item; if that stack has no Damageable meta,
                        // the vanilla result stays.
                        int oldDamage = damageable.getDamage();
                        ItemStack fixedItem = item.getItemStackImpl();
                        if (fixedItem.hasItemMeta()) {
                            ItemMeta fixedItemMeta = fixedItem.getItemMeta();
                            if (fixedItemMeta instanceof Damageable) {
                                Damageable fixed = (Damageable)fixedItemMeta;
                                fixed.setDamage(oldDamage);
                                fixedItem.setItemMeta(fixedItemMeta);
                                inventory.setResult(fixedItem);
                            }
                        }
                    }
                }
            }
        }

        if (recipe instanceof Keyed keyedRecipe) {
            // Covers both the material-only copies and recipes registered here under their own
            // key.
            if (keyedRecipe.getKey().getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX) || this.isRegistered(recipe)) {
                CraftingTableRecipe found = this.findRecipe(inventory, keyedRecipe);
                if (found != null) {
                    inventory.setResult(found.getStack());
                } else if (keyedRecipe.getKey().getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX)) {
                    inventory.setResult(ItemUtils.airStack);
                } else if (hasCustomIngredient(view.getTopInventory().getContents())) {
                    if (isArmorDyeCraft(recipe, inventory)) {
                        return;
                    }

                    if (Main.craftEnhancePresent && keyedRecipe.getKey().getNamespace().equals("craftenhance")) {
                        return;
                    }

                    if (Main.customCraftingPresent && CustomCraftingWrapper.inst().isCustomCraftingRecipe(view)) {
                        return;
                    }

                    inventory.setResult(ItemUtils.airStack);
                }
            } else if (recipe.getResult().equals(inventory.getResult())) {
                // A vanilla recipe must not accept custom items as ingredients
                if (hasCustomIngredient(view.getTopInventory().getContents())) {
                    // The custom items may still form one of this class's recipes, in which case
                    // its result replaces the vanilla one.
                    CraftingTableRecipe found = this.findRecipeMatching(inventory, false, keyedRecipe);
                    if (found != null) {
                        inventory.setResult(found.getStack());
                    } else {
                        inventory.setResult(ItemUtils.airStack);
                    }
                }
            }
        }

    }

    /**
     * Callers pass only Keyed recipes, which makes the cast succeed.
     */
    private boolean isRegistered(Recipe recipe) {
        return this.recipesByKey.containsKey(((Keyed)recipe).getKey().toString());
    }

    /**
     * Lookup that does not require a result to be present already.
     */
    @Nullable
    private CraftingTableRecipe findRecipe(CraftingInventory inventory, Keyed keyed) {
        return this.findRecipeMatching(inventory, false, keyed);
    }

    @Nullable
    private CraftingTableRecipe findRecipeMatching(CraftingInventory inventory, boolean requireResult, @Nullable Keyed keyed) {
        if (requireResult && (inventory.getResult() == null || inventory.getResult().getType() == Material.AIR)) {
            return null;
        } else {
            if (keyed != null && this.recipesByKey.containsKey(keyed.getKey().toString())) {
                CraftingTableRecipe found = (CraftingTableRecipe)this.recipesByKey.get(keyed.getKey().toString());
                if (found.matches(inventory)) {
                    return found;
                }
            }

            // This check is skipped when FurnaceTracker has no key for the inventory, or when its
            // key is not in recipesByKey.
            @Nullable String name = FurnaceTracker.getInstance().getRecipeKey(inventory);
            CraftingTableRecipe found;
            if (name != null) {
                found = (CraftingTableRecipe)this.recipesByKey.get(name);
                if (found != null && found.matches(inventory)) {
                    return found;
                }
            }

            // Candidates come from recipesByKey keys, in the order given by the tracker, and are
            // looked up in recipesByKey.
            for (String candidate : (Set<String>) FurnaceTracker.getInstance().orderKeys(this.recipesByKey.keySet())) {
                found = (CraftingTableRecipe)this.recipesByKey.get(candidate);
                if (found != null && found.matches(inventory)) {
                    return found;
                }
            }

            return null;
        }
    }

    @EventHandler(
            ignoreCancelled = true
            , priority = EventPriority.MONITOR
    )
    private void onInventoryClick(InventoryClickEvent event) {
        ItemStack itemOnCursor;
        if (event.getView().getTopInventory().getType() == InventoryType.CRAFTER) {
            if (ItemUtils.isTopInventoryClick(event)) {
                if (CustomItem.isCustom(event.getCursor())) {
                    event.setCancelled(true);
                }
            } else if (CustomItem.isCustom(event.getCurrentItem())) {
                event.setCancelled(true);
            }
        }

        if (event.getInventory().getType() == InventoryType.WORKBENCH || event.getInventory().getType() == InventoryType.CRAFTING) {
            if (!(event.getInventory() instanceof CraftingInventory)) {
                return;
            }

            CraftingInventory inventory = (CraftingInventory)event.getInventory();
            Player whoClicked = (Player)event.getWhoClicked();
            // requireResult is true, so an empty result slot returns null here and the click goes
            // ahead unchanged.
            if (event.getSlotType() == InventoryType.SlotType.RESULT) {
                CraftingTableRecipe found = this.findRecipeMatching(inventory, true, null);
                if (found == null) {
                    return;
                }

                // Stamped before any other step, so a window closed within 50 ms of this click
                // makes onInventoryClose empty the grid.
                this.markCrafting(whoClicked);
                ItemStack[] stacks;
                itemOnCursor = whoClicked.getItemOnCursor();
                // Cancels a normal click whose result would overflow or not stack with the cursor stack;
                // shift-clicks go to the inventory and are exempt. Example: 60 on cursor plus 8
                // result exceeds 64.
                if (inventory.getResult() != null && itemOnCursor.getType() != Material.AIR && (!itemOnCursor.isSimilar(inventory.getResult()) || itemOnCursor.getAmount() + inventory.getResult().getAmount() > inventory.getResult().getType().getMaxStackSize()) && event.getClick() != ClickType.SHIFT_LEFT && event.getClick() != ClickType.SHIFT_RIGHT) {
                    event.setCancelled(true);
                } else {
                    // A number-key swap is blocked when the target hotbar slot already holds an
                    // item.
                    if (event.getClick() == ClickType.NUMBER_KEY) {
                        ItemStack item = whoClicked.getInventory().getItem(event.getHotbarButton());
                        if (item != null && item.getType() != Material.AIR) {
                            event.setCancelled(true);
                            return;
                        }
                    }

                    // Without permission the result is cleared and the click cancelled, and
                    // AbstractRecipeHandler.onCraftImmediate is called with the recipe.
                    if (!PermissionChecks.canUseRecipe(event.getView().getPlayer(), found)) {
                        event.setCancelled(true);
                        inventory.setResult(ItemUtils.airStack);
                        AbstractRecipeHandler.onCraftImmediate(whoClicked, found);
                    } else {
                        boolean clearAll = false;
                        boolean clearResult = false;
                        boolean closeInventory = false;
                        boolean breakItem = false;
                        List changedSlots = new ArrayList();
                        stacks = new ItemStack[inventory.getMatrix().length];

                        for(int i = 0; i < inventory.getMatrix().length; ++i) {
                            if (inventory.getMatrix()[i] != null) {
                                stacks[i] = inventory.getMatrix()[i];
                            }
                        }

                        // Each non-empty slot is compared with every entry: custom entries match
                        // through their item data, plain ones by material. A slot that matches is
                        // recorded in changedSlots so the final pass does not take another item
                        // from it.
                        if (!found.getDecrementDurabilityMap().isEmpty()) {
                            for(int i = 0; i < stacks.length; ++i) {
                                if (stacks[i] != null && stacks[i].getType() != Material.AIR) {
                                    boolean isDyeable = CustomItem.isDyeable(stacks[i]);
                                    boolean isRepairable = CustomItem.isRepairable(stacks[i]);
                                    boolean isBreakable = CustomItem.isBreakable(stacks[i]);
                                    boolean unstackable = ItemUtils.isFlagged(stacks[i]);

                                    for (Map.Entry entry : (Set<Map.Entry>) found.getDecrementDurabilityMap().entrySet()) {
                                        IngredientInfo out = (IngredientInfo) entry.getValue();
                                        if (out.custom) {
                                            if (out.itemData.matches(stacks[i])) {
                                                if (isDyeable) {
                                                    CustomItem customItem = out.itemData;
                                                    // Repairable items are damaged by the entry's
                                                    // amount, or emptied when shouldRemove holds.
                                                    // Breakable ones clear the result, may be emptied,
                                                    // and set the flags that skip the replace pass, the
                                                    // return sound and the final one-item removal.
                                                    if (isRepairable) {
                                                        if (customItem.shouldRemove()) {
                                                            stacks[i] = ItemUtils.emptyStack();
                                                        } else {
                                                            stacks[i] = CustomItem.applyDamage(stacks[i], out.amount, false);
                                                        }
                                                    } else if (isBreakable) {
                                                        inventory.setResult((ItemStack)null);
                                                        if (customItem.shouldRemove()) {
                                                            stacks[i] = ItemUtils.emptyStack();
                                                        }

                                                        closeInventory = true;
                                                        breakItem = true;
                                                        clearResult = true;
                                                    } else {
                                                        stacks[i] = CustomItem.applyDamage(stacks[i], out.amount, true);
                                                    }
                                                } else {
                                                    // A flagged stack stops the handler with the result
                                                    // cleared, without cancelling the click.
                                                    if (unstackable) {
                                                        inventory.setResult((ItemStack)null);
                                                        return;
                                                    }

                                                    ItemUtils.shrinkAmount(stacks[i], out.amount);
                                                }

                                                changedSlots.add(i);
                                            }
                                        } else if (((ItemStack)entry.getKey()).getType() == stacks[i].getType()) {
                                            if (unstackable) {
                                                inventory.setResult((ItemStack)null);
                                                return;
                                            }

                                            ItemUtils.shrinkAmount(stacks[i], out.amount);
                                            changedSlots.add(i);
                                        }
                                    }
                                }
                            }

                            // Set whenever the map has entries, even if no slot matched, so the
                            // click is cancelled and the grid is consumed by hand below rather
                            // than by the game.
                            clearAll = true;
                        }

                        // Matching slots are repaired by the entry's amount, with the same custom
                        // or material matching as the decrement pass.
                        if (!found.getIncrementDurabilityMap().isEmpty()) {
                            for(int i = 0; i < stacks.length; ++i) {
                                if (stacks[i] != null && stacks[i].getType() != Material.AIR) {
                                    for (Map.Entry entry : (Set<Map.Entry>) found.getIncrementDurabilityMap().entrySet()) {
                                        if (((IngredientInfo)entry.getValue()).custom) {
                                            if (((IngredientInfo)entry.getValue()).itemData.matches(stacks[i])) {
                                                ItemUtils.repairDurability(stacks[i], ((IngredientInfo)entry.getValue()).amount);
                                                changedSlots.add(i);
                                            }
                                        } else if (((ItemStack)entry.getKey()).getType() == stacks[i].getType()) {
                                            ItemUtils.repairDurability(stacks[i], ((IngredientInfo)entry.getValue()).amount);
                                            changedSlots.add(i);
                                        }
                                    }
                                }
                            }

                            clearAll = true;
                        }

                        // Skipped when an item broke in the decrement pass.
                        if (!clearResult && !found.getReplaceMap().isEmpty()) {
                            for(int i = 0; i < stacks.length; ++i) {
                                if (stacks[i] != null && stacks[i].getType() != Material.AIR) {
                                    for (Map.Entry entry : (Set<Map.Entry>) found.getReplaceMap().entrySet()) {
                                        boolean replaceThis = false;
                                        if (CustomItem.isCustomItem((ItemStack)entry.getKey())) {
                                            if (CustomItem.isSameItem((ItemStack)entry.getKey(), stacks[i])) {
                                                replaceThis = true;
                                            }
                                        } else if (((ItemStack)entry.getKey()).getType() == stacks[i].getType()) {
                                            replaceThis = true;
                                        }

                                        if (replaceThis) {
                                            ItemStack extra;
                                            // Only one item of the stack gets replaced, the rest goes back to the player
                                            if (stacks[i].getAmount() > 1) {
                                                extra = stacks[i].clone();
                                                stacks[i].setAmount(1);
                                                extra.setAmount(extra.getAmount() - 1);
                                                ItemUtils.giveItem(whoClicked, extra);
                                            }

                                            // The replacement is cloned from the map value and
                                            // takes the slot's amount, which is 1 by now. For
                                            // example, 3 matching items leave 1 in the slot, give
                                            // 2 back to the player, and the slot becomes one
                                            // replacement item.
                                            extra = ((ItemStack)entry.getValue()).clone();
                                            extra.setAmount(stacks[i].getAmount());
                                            stacks[i] = extra;
                                            changedSlots.add(i);
                                        }
                                    }
                                }
                            }

                            clearAll = true;
                        }

                        if (!breakItem && found.getReturnSound() != null) {
                            found.getReturnSound().handle(event, null, null, whoClicked);
                        }

                        // The event is cancelled and the craft is completed here instead. Each
                        // untouched non-null slot loses one item, unless an item broke and
                        // closeInventory is set.
                        if (clearAll) {
                            event.setCancelled(true);
                            if (!closeInventory) {
                                for(int i = 0; i < stacks.length; ++i) {
                                    if (stacks[i] != null && !changedSlots.contains(i)) {
                                        stacks[i].setAmount(stacks[i].getAmount() - 1);
                                    }
                                }
                            }

                            // Sends the grid to the client at once with an empty result when an
                            // item broke.
                            if (clearResult) {
                                inventory.setResult((ItemStack)null);
                                this.sendSlotUpdates(whoClicked, found.patternAltered, stacks, inventory.getResult());
                            }

                            ItemStack stack;
                            // A shift-click hands the cloned result, after
                            // MmoItemsHook.injectMmoItem, straight to the player's inventory and
                            // clears the result slot.
                            if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                                if (inventory.getResult() != null) {
                                    stack = inventory.getResult().clone();
                                    MmoItemsHook.injectMmoItem(stack);
                                    inventory.setResult((ItemStack)null);
                                    ItemUtils.giveItem(whoClicked, stack);
                                }
                            } else if (inventory.getResult() != null) {
                                // A similar cursor stack grows by the result amount; for normal
                                // clicks, the overflow check at the top keeps this within the
                                // maximum stack size.
                                if (itemOnCursor.getType() != Material.AIR) {
                                    if (!itemOnCursor.isSimilar(inventory.getResult())) {
                                        return;
                                    }

                                    MmoItemsHook.injectMmoItem(itemOnCursor);
                                    itemOnCursor.setAmount(itemOnCursor.getAmount() + inventory.getResult().getAmount());
                                    whoClicked.setItemOnCursor(itemOnCursor);
                                } else {
                                    stack = inventory.getResult().clone();
                                    MmoItemsHook.injectMmoItem(stack);
                                    inventory.setResult((ItemStack)null);
                                    whoClicked.setItemOnCursor(stack);
                                }
                            }

                            // The edited grid is written back, then the slots are resent so the
                            // client shows the manual changes.
                            inventory.setMatrix(stacks);
                            this.sendSlotUpdates((Player)event.getWhoClicked(), found.patternAltered, stacks, inventory.getResult());
                        }

                        // Records the craft with FurnaceTracker for every permitted result click,
                        // whether or not the grid was handled by hand.
                        FurnaceTracker.trackCraft(whoClicked, found, false);
                    }
                }
            }
        }

    }

    @EventHandler(
            ignoreCancelled = true
            , priority = EventPriority.HIGH
    )
    private void onInventoryMove(InventoryMoveItemEvent event) {
        if (event.getDestination().getType() == InventoryType.CRAFTER) {
            if (CustomItem.isCustom(event.getItem())) {
                event.setCancelled(true);
                Location location = event.getDestination().getLocation();
                if (location != null && location.getBlock().getType() == Material.CRAFTER) {
                    location.getBlock().setType(Material.AIR, false);
                    LocationFormatter.dropStack(location, new ItemStack(Material.CRAFTER));
                    LocationUtils.getNearbyPlayers(location, 5).forEach((player) -> PluginLogger.sendLocalized(player, "warning-crafter-broken-hopper"));
                }

            }
        }
    }

    /**
     * Runs on SchedulerUtils' executor. Grid entries go to slots i + 1, then the result goes to
     * slot 0, with air sent for null. When fullGrid is true only the first four entries are sent;
     * otherwise all of them, so 9 for a workbench.
     */
    private void sendSlotUpdates(Player player, boolean fullGrid, ItemStack[] stacks, ItemStack stack) {
        SchedulerUtils.runOnExecutor(() -> {
            // Slot 0 is the result, the grid starts at slot 1
            for(int i = 0; i < (fullGrid ? 4 : stacks.length); ++i) {
                PlayerUtils2.sendSlotItem(player, stacks[i], i + 1);
            }

            if (stack == null) {
                PlayerUtils2.sendSlotItem(player, ItemUtils.airStack, 0);
            } else {
                PlayerUtils2.sendSlotItem(player, stack, 0);
            }

        });
    }

    @EventHandler
    private void onInventoryClose(InventoryCloseEvent event) {
        if (event.getPlayer().getOpenInventory().getType() == InventoryType.CRAFTING || event.getPlayer().getOpenInventory().getType() == InventoryType.WORKBENCH) {
            if (event.getPlayer().getOpenInventory().getTopInventory() instanceof CraftingInventory) {
                CraftingInventory topInventory = (CraftingInventory)event.getPlayer().getOpenInventory().getTopInventory();
                if (this.isDuplicating((Player)event.getPlayer())) {
                    PluginLogger.logAndNotifyOps(ChatColor.RED + "Warning: '" + event.getPlayer().getName() + "' probably tried to trigger a crafting duplication glitch " + ChatColor.GOLD + "(cancelled automatically).");
                    topInventory.setContents(new ItemStack[topInventory.getContents().length]);
                    this.setDuplicationFlag((Player)event.getPlayer(), false);
                }

            }
        }
    }

    @EventHandler
    private void onPlayerQuit(PlayerQuitEvent event) {
        this.setDuplicationFlag(event.getPlayer(), false);
    }

    /**
     * true stores a fresh timestamp and replaces any older one; false removes the entry.
     */
    private void setDuplicationFlag(Player player, boolean flag) {
        if (flag) {
            this.duplicationTimers.put(player, new CraftTimestamp());
        } else {
            this.duplicationTimers.remove(player);
        }

    }

    private void markCrafting(Player player) {
        this.setDuplicationFlag(player, true);
    }

    /**
     * Entries are not removed when they expire; once 50 ms have passed, an entry simply counts as
     * false.
     */
    public boolean isDuplicating(Player player) {
        CraftTimestamp timestamp = (CraftTimestamp)this.duplicationTimers.get(player);
        return timestamp != null && timestamp.isRecent();
    }
}
