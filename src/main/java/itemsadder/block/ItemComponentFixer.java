package itemsadder.block;

import com.mojang.serialization.Dynamic;

/**
 * Moves the fields of an item's old tag layout into the components that replaced them. What is left
 * of the tag stays as custom data (see ItemStackBundle.toDynamic).
 */
public class ItemComponentFixer {

    public static void fix(ItemStackBundle bundle, Dynamic data) {
        bundle.moveTagToComponent("CustomModelData", "minecraft:custom_model_data");
        bundle.moveTagToComponentIfChanged("Damage", "minecraft:damage", data.createInt(0));
        bundle.moveTagToComponentIfChanged("RepairCost", "minecraft:repair_cost", data.createInt(0));
        bundle.takeTagField("Unbreakable").result().ifPresent(value -> {
            Number flag = (Number) ((Dynamic) value).asNumber().result().orElse(0);
            if (flag.intValue() != 0) {
                bundle.setComponent("minecraft:unbreakable", data.emptyMap());
            }
        });
        bundle.updateTagField("display", true, display -> {
            bundle.setComponentIfPresent("minecraft:custom_name", display.get("Name"));
            bundle.setComponentIfPresent("minecraft:lore", display.get("Lore"));
            return display.remove("Name").remove("Lore");
        });
    }
}
