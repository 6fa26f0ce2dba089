package itemsadder.block;

import lombok.Generated;

@Generated
public class ItemUpdateRulesBuilder {

    @Generated
    private boolean fixUnstackableItemsOnClick;
    @Generated
    private EnchantmentMode enchantmentMode;

    @Generated
    ItemUpdateRulesBuilder() {}

    @Generated
    public ItemUpdateRulesBuilder fixUnstackableItemsOnClick(boolean fixUnstackableItemsOnClick) {
        this.fixUnstackableItemsOnClick = fixUnstackableItemsOnClick;
        return this;
    }

    @Generated
    public ItemUpdateRulesBuilder enchantmentMode(EnchantmentMode enchantmentMode) {
        this.enchantmentMode = enchantmentMode;
        return this;
    }

    @Generated
    public ItemUpdateRules build() {
        return new ItemUpdateRules(fixUnstackableItemsOnClick, enchantmentMode);
    }

    @Override
    @Generated
    public String toString() {
        return "ItemUpdateRules.ItemUpdateRulesBuilder(fixUnstackableItemsOnClick=" + fixUnstackableItemsOnClick + ", enchantmentMode=" + enchantmentMode
                + ")";
    }
}
