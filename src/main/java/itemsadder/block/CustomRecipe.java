/*
 * Holds one recipe's result stack, its origin in a config file and its permission, and, after
 * registration, the server recipe it produced. The primary constructor stores a copy of the given
 * stack and links a CustomItem, either from the stack itself or from the item registry. The
 * registry lookup runs second, so it wins when both apply. registerRecipe stores and registers the
 * server recipe, then caches what the furnace tracker returns for this recipe's key, so setKey has
 * to be called first. getBookCategory maps the linked item, or else the result stack, onto a
 * recipe book category.
 */
package itemsadder.block;

import lombok.Getter;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.recipe.CraftingBookCategory;
import org.jetbrains.annotations.Nullable;

public abstract class CustomRecipe {
    @Nullable
    public ConfigFile source;
    public String configPath;
    @Nullable
    protected CustomItem customItem;
    @Getter
    String permission;
    protected NamespacedKey namespacedKey;
    protected ItemStack resultStack;
    public int resultCount;
    @Nullable
    public Object cachedData;
    private Recipe bukkitRecipe;

    public CustomRecipe(@Nullable ConfigFile source, String configPath, String permission, ItemStack itemStack) {
        this.source = source;
        this.configPath = configPath;
        this.permission = permission;
        this.resultStack = ItemUtils.copyStack(itemStack);
        if (itemStack instanceof CustomItem) {
            this.customItem = (CustomItem)itemStack;
        }

        if (ItemRegistry.getInstance().isCustomItem(itemStack)) {
            this.customItem = ItemRegistry.getInstance().getCustomItem(itemStack);
        }

    }

    /**
     * Has no source, config path, key or custom item. getDisplayName and getBookCategory must cope
     * with those being null.
     */
    public CustomRecipe(ItemStack itemStack) {
        this.permission = "";
        this.resultStack = ItemUtils.copyStack(itemStack);
    }

    public ItemStack getStack() {
        return this.resultStack;
    }

    @Nullable
    public CustomItem getCustomItem() {
        return this.customItem;
    }

    public ItemStack getStackCopy() {
        ItemStack stackCopy;
        // A CustomItem result copies itself through its own copyStack; any other stack is copied
        // through ItemUtils.
        if (this.resultStack instanceof CustomItem) {
            stackCopy = ((CustomItem)this.resultStack).copyStack();
        } else {
            stackCopy = ItemUtils.copyStack(this.resultStack);
        }

        return stackCopy;
    }

    public NamespacedKey getKey() {
        return this.namespacedKey;
    }

    public void setKey(NamespacedKey namespacedKey) {
        this.namespacedKey = namespacedKey;
    }

    public void registerRecipe(Recipe bukkitRecipe) {
        this.bukkitRecipe = bukkitRecipe;
        BukkitRecipeUtils.registerBukkitRecipe(bukkitRecipe);
        // The lookup uses namespacedKey, which stays null unless setKey ran before this call.
        this.cachedData = FurnaceTracker.getInstance().lookup(this.namespacedKey);
    }

    public Recipe getRecipe() {
        return this.bukkitRecipe;
    }

    public abstract boolean isCraftable();

    public boolean isCustomRecipeType() {
        // Only these two subclasses count as custom recipe types; every other subclass returns
        // false.
        return this instanceof CraftingTableRecipe || this instanceof CookingRecipeEntry;
    }

    public CraftingBookCategory getBookCategory() {
        CustomItem customItem = this.getCustomItem();
        // Checks run in order and the first match wins: a placed block or furniture gives
        // BUILDING, and a hat or gun gives EQUIPMENT. With no linked item, or one with none of
        // these traits, the result stack decides.
        if (customItem != null) {
            if (customItem instanceof PlacedCustomBlock) {
                return CraftingBookCategory.BUILDING;
            }

            if (customItem.behaviours.hasBehaviour("furniture")) {
                return CraftingBookCategory.BUILDING;
            }

            if (customItem.behaviours.hasBehaviour("hat")) {
                return CraftingBookCategory.EQUIPMENT;
            }

            if (customItem.behaviours.hasBehaviour("gun")) {
                return CraftingBookCategory.EQUIPMENT;
            }
        }

        ItemStack itemStack = this.getStack();
        // Equipment or an armor material gives EQUIPMENT. Otherwise a stack whose type is a block
        // gives BUILDING, and a non-block stack gives MISC.
        if (!ItemUtils.isEquipment(itemStack) && !ItemUtils.isArmorMaterial(itemStack.getType())) {
            return itemStack.getType().isBlock() ? CraftingBookCategory.BUILDING : CraftingBookCategory.MISC;
        } else {
            return CraftingBookCategory.EQUIPMENT;
        }
    }

    public String getDisplayName() {
        return this.source.getName();
    }
}
