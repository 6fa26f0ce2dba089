/*
 * Holds one durability-map entry for CraftingTableRecipe: the amount, whether the item is custom,
 * and its registry data.
 */
package itemsadder.block;

public class IngredientInfo {
    public int amount;
    public boolean custom;
    public CustomItem itemData;

    public IngredientInfo(int amount, boolean custom, CustomItem itemData){
        this.amount = amount;
        this.custom = custom;
        this.itemData = itemData;
    }
}
