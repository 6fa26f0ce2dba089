package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

/**
 * The info lines the recipe view shows for an item: where it drops and what it is used for. Lists
 * left empty show no icon.
 */
public class CustomItemView {
    public final CustomItem item;
    public final List<String> lootBlocksLore = new ArrayList<>();
    public final List<Component> lootBlocksLoreComponents = new ArrayList<>();
    public final List<String> blocksPopulatorsLore = new ArrayList<>();
    public final List<String> surfacePopulatorsLore = new ArrayList<>();
    public final List<String> treesPopulatorsLore = new ArrayList<>();
    public final List<String> seedResultLore = new ArrayList<>();
    public final List<String> lootMobsLore = new ArrayList<>();
    public final List<Component> lootMobsLoreComponents = new ArrayList<>();
    public final List<String> lootFishingLore = new ArrayList<>();
    public final List<String> vehicleFuelLore = new ArrayList<>();

    public CustomItemView(ItemRegistry registry, CustomItem item) {
        this.item = item;
        // A seed lists what its crop drops.
        if (item instanceof CropBlock crop) {
            for (ItemDrop drop : crop.getDrops()) {
                if (drop.getItemStack() != null) {
                    this.seedResultLore.add(ItemUtils.getPrefixedDisplayName(drop.getItemStack(), "&f"));
                }
            }
        }
    }
}
