/*
 * Describes a smithing recipe with three ingredient slots and a result stack, inheriting its
 * config, permission and result fields from CustomRecipe. matches compares the three table inputs
 * to the ingredients. buildResult makes the output by copying the result stack and then carrying
 * data over from the input stack as the FlagSet allows.
 */
package itemsadder.block;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SmithingRecipe
extends CustomRecipe {
    public final SmithingIngredient firstIngredient;
    public final SmithingIngredient secondIngredient;
    public final SmithingIngredient thirdIngredient;
    public final FlagSet resultSettings;

    public SmithingRecipe(ConfigFile configFile, String configPath, String permission, ItemStack resultItem, SmithingIngredient firstIngredient, SmithingIngredient secondIngredient, SmithingIngredient thirdIngredient, FlagSet resultSettings) {
        super(configFile, configPath, permission, resultItem);
        this.firstIngredient = firstIngredient;
        this.secondIngredient = secondIngredient;
        this.thirdIngredient = thirdIngredient;
        this.resultSettings = resultSettings;
        this.resultCount = 1;
    }

    @Override
    public boolean isCraftable() {
        // Only recipes whose second and third ingredients exist and are not air count as
        // craftable.
        return this.secondIngredient != null && this.secondIngredient.itemStack.getType() != Material.AIR && this.thirdIngredient != null && this.thirdIngredient.itemStack.getType() != Material.AIR;
    }

    public ItemStack buildResult(ItemStack smithingInputStack) {
        ItemStack result = ItemUtils.copyStack(this.resultStack);
        if (this.resultSettings.moveOtherNbt) {
            ItemAdapterHolder.getAdapter().copyData(smithingInputStack, result);
        }
        // Name and lore are moved only on a Paper server, where these steps use the
        // Component-based meta methods.
        if (ReflectionUtil.isPaperServer()) {
            ItemMeta resultMeta = result.getItemMeta();
            ItemMeta smithingMeta = smithingInputStack.getItemMeta();
            if (this.resultSettings.moveName && smithingMeta.hasDisplayName()) {
                resultMeta.displayName(smithingMeta.displayName());
            }
            if (this.resultSettings.moveLore) {
                List<Component> smithingLore = smithingMeta.lore();
                if (smithingLore != null) {
                    List<Component> oldLore = resultMeta.lore();
                    if (oldLore != null) {
                        // The input's lore comes first, and the result's own lore is appended
                        // after it.
                        smithingLore.addAll(oldLore);
                    }
                    resultMeta.lore(smithingLore);
                }
            }
            result.setItemMeta(resultMeta);
        }
        if (this.resultSettings.moveEnchants) {
            ItemUtils.copyEnchants(smithingInputStack, result);
        }
        // Keeps the same share of durability on the result as the input had.
        if (this.resultSettings.moveDurability && ItemUtils.isDamageable(smithingInputStack)) {
            int currentInputDamage = ItemUtils.getDamage(smithingInputStack);
            int resultMaxDamage = ItemUtils.getMaxDurability(result);
            // Example: input damage of 50 out of a max of 250 is 0.2 of its durability, so with a
            // result max of 2031 the result gets ceil(406.2) = 407 damage.
            ItemUtils.setDamage(result, (int)Math.ceil((double)currentInputDamage / (double)ItemUtils.getMaxDurability(smithingInputStack) * (double)resultMaxDamage));
        }
        if (this.resultSettings.enabledSixth) {
            ItemUtils.copyItemFlags(smithingInputStack, result);
        }
        if (this.resultSettings.moveMaterial) {
            // The material is swapped last, after every copy step has run on the result.
            result.setType(smithingInputStack.getType());
        }
        return result;
    }

    public boolean matches(ItemStack first, ItemStack second, ItemStack third) {
        return this.matchesIngredient(this.firstIngredient, first) && this.matchesIngredient(this.secondIngredient, second) && this.matchesIngredient(this.thirdIngredient, third);
    }

    private boolean matchesIngredient(SmithingIngredient ingredient, ItemStack item) {
        // An empty item fails against any non-air ingredient; an empty item against an air
        // ingredient goes on to the checks below.
        if ((item == null || item.getType() == Material.AIR) && ingredient.getItem() != null && ingredient.getItem().getType() != Material.AIR) {
            return false;
        }
        boolean isCustomItem = CustomItem.isCustomItem(item);
        // An ingredient with an id needs a custom item with that same id. An ingredient without an
        // id never matches a custom item, and otherwise the materials must agree.
        if (ingredient.hasItemKey()) {
            return isCustomItem && ingredient.matchesItemKey(CustomItem.getNamespacedId(item));
        }
        if (isCustomItem) {
            return false;
        }
        return ingredient.getItem().getType() == (item == null ? Material.AIR : item.getType());
    }
}
