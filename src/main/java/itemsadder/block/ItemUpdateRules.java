package itemsadder.block;

import lombok.Generated;

public class ItemUpdateRules {

    final boolean fixUnstackableItemsOnClick;
    final EnchantmentMode enchantmentMode;

    @Generated
    ItemUpdateRules(boolean fixUnstackableItemsOnClick, EnchantmentMode enchantmentMode) {
        this.fixUnstackableItemsOnClick = fixUnstackableItemsOnClick;
        this.enchantmentMode = enchantmentMode;
    }

    @Generated
    public static ItemUpdateRulesBuilder builder() {
        return new ItemUpdateRulesBuilder();
    }

    @Generated
    public boolean isFixUnstackableItemsOnClick() {
        return fixUnstackableItemsOnClick;
    }

    @Generated
    public EnchantmentMode getEnchantmentMode() {
        return enchantmentMode;
    }
}
