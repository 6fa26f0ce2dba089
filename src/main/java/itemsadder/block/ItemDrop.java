package itemsadder.block;

import java.util.Random;

import lombok.Generated;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemDrop {

    ItemStack              itemStack;
    @Nullable final CustomItem sourceItem;
    final int              minAmount;
    final int              maxAmount;
    final float            chance;
    final boolean          ignoreFortune;
    final boolean          guaranteed;

    public ItemDrop(int min, int max, float chance, boolean ignoreFortune) {
        this.minAmount = min;
        this.maxAmount = max;
        this.chance = chance;
        this.ignoreFortune = ignoreFortune;
        this.guaranteed = chance >= 100.0F;
        this.sourceItem = null;
    }

    public ItemDrop(@NotNull ItemStack item, int min, int max, float chance, boolean ignoreFortune) {
        if (item instanceof CustomItem) {
            this.sourceItem = (CustomItem) item;
            this.itemStack = this.sourceItem;
        } else {
            this.sourceItem = null;
            this.itemStack = item;
        }
        this.minAmount = min;
        this.maxAmount = max;
        this.chance = chance;
        this.ignoreFortune = ignoreFortune;
        this.guaranteed = chance >= 100.0F;
    }

    public void setItemStack(@NotNull ItemStack item) {
        this.itemStack = item;
    }

    @NotNull public ItemStack getItemStack() {
        return this.itemStack;
    }

    @NotNull public ItemStack createDropStack(boolean registerIfMissing) {
        return this.generateStack((ItemStack) null, registerIfMissing);
    }

    @Nullable public CustomItem getSourceItem() {
        return this.sourceItem;
    }

    public boolean hasSourceItem() {
        return this.sourceItem != null;
    }

    public boolean rollSuccess() {
        return !this.guaranteed ? !((double) (Math.random() * 100.0F) > (double) this.chance) : true;
    }

    public ItemStack generateStack(@Nullable ItemStack brokenItemStack, boolean replaceSourceMeta) {
        if (replaceSourceMeta) {
            ItemStack stack = this.itemStack.clone();
            stack.setAmount(this.computeAmount(brokenItemStack, this.minAmount, this.maxAmount));
            return stack;
        }

        return this.itemStack;
    }

    public static int randomWithFortune(int fortuneLevel, int minDrop, int maxDrop) {
        Random rand = new Random();
        if (fortuneLevel < 1) {
            return rand.nextInt(maxDrop - minDrop + 1) + minDrop;
        }

        int r = rand.nextInt(fortuneLevel + 2) - 1;
        if (r < 0) {
            r = 0;
        }

        return rand.nextInt(maxDrop - minDrop + 2) + minDrop * (r + 1);
    }

    public int computeAmount(@Nullable ItemStack brokenItem, int minSpawn, int maxSpawn) {
        int fortuneLevel = -1;
        if (!this.ignoreFortune && brokenItem != null && brokenItem.getType() != Material.AIR) {
            fortuneLevel = ItemUtils.getEnchantLevel(brokenItem, Enchantment.FORTUNE);
        }

        return randomWithFortune(fortuneLevel, minSpawn, maxSpawn);
    }

    @Generated public int getMinAmount() {
        return this.minAmount;
    }

    @Generated public int getMaxAmount() {
        return this.maxAmount;
    }

    @Generated public float getChance() {
        return this.chance;
    }

    @Generated public boolean isGuaranteed() {
        return this.guaranteed;
    }
}
