/*
 * Holds seven final boolean flags, named after item parts, all set once by the constructor and
 * never changed afterwards.
 */
package itemsadder.block;

public class FlagSet {
    public final boolean moveName;
    public final boolean moveLore;
    public final boolean moveEnchants;
    public final boolean moveDurability;
    public final boolean moveMaterial;
    public final boolean enabledSixth;
    public final boolean moveOtherNbt;

    public FlagSet(boolean name, boolean lore, boolean enchants, boolean durability, boolean customModelData, boolean material, boolean otherNbt) {
        this.moveName = name;
        this.moveLore = lore;
        this.moveEnchants = enchants;
        this.moveDurability = durability;
        // The fifth and sixth flags are stored crosswise.
        this.moveMaterial = material;
        // The constructor's fifth argument, customModelData, ends up here, and its sixth argument,
        // material, ends up in moveMaterial. For example, calling with (…, true, false, …) sets
        // enabledSixth to true and moveMaterial to false.
        this.enabledSixth = customModelData;
        this.moveOtherNbt = otherNbt;
    }
}
