/*
 * Behaviour that opens a villager-style trading screen with a set of recipes. Trades added through
 * addTrade accumulate in recipes. openFor checks the optional permission and opens a new merchant
 * under the current title. updateTitle rebuilds that title from two font images placed by
 * character offsets, and does so only once both are set.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.jetbrains.annotations.Nullable;

public class TradeMenu extends Behaviour {
    public final List recipes = new ArrayList();
    String title;
    FontImage leftText;
    FontImage rightText;
    int level;
    String permission;

    @Nullable
    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setLeftText(FontImage leftText) {
        this.leftText = leftText;
    }

    public void setRightText(FontImage rightText) {
        this.rightText = rightText;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void updateTitle() {
        if(leftText == null || rightText == null) {
            return;
        }
        // Left image shifted by -117 plus half the right image's width using integer division,
        // e.g. width 41 gives -117 + 20 = -97; right image always at -49.
        this.title = "" + ChatColor.WHITE + OffsetCharacters.applyOffset(leftText.getCharacter(), -117 + rightText.getWidth() / 2) + OffsetCharacters.applyOffset(rightText.getCharacter(), -49);
    }

    public TradeMenu(CustomItem owner, String title) {
        super(owner);
        this.title = title;
    }

    public void addTrade(ItemStack result, ItemStack source, ItemStack additionalSource) {
        // Each trade can be used up to 10000 times, grants experience, and gives the merchant 1000
        // villager experience.
        MerchantRecipe recipe = new MerchantRecipe(result, 10000);
        recipe.setExperienceReward(true);
        recipe.setVillagerExperience(1000);
        recipe.addIngredient(source);
        if(additionalSource != null) {
            recipe.addIngredient(additionalSource);
        }
        this.recipes.add(recipe);
    }

    public void addTrade(String itemId, ItemStack result, ItemStack source) {
        addTrade(result, source, null);
    }

    public void openFor(Player player) {
        // A null permission lets every player open the menu; without the permission nothing opens.
        if (permission != null && !player.hasPermission(permission)) {
            return;
        }
        Merchant merchant = Bukkit.createMerchant(this.title);
        // The merchant receives a read-only view of the recipe list, not the list itself.
        merchant.setRecipes(Collections.unmodifiableList(this.recipes));
        player.openMerchant(merchant, true);
    }
}
