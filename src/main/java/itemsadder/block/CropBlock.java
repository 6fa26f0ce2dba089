/*
 * Defines a crop item that sets a block to its crop material and rolls a list of configured drops.
 * Each drop is rolled on its own through rollSuccess. Successful drops are either collected into a
 * list, spawned at a location from a tool stack, or spawned without one. isCropBlock recognises
 * six vanilla crop materials.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class CropBlock extends CustomItem {
    public final Material blockMaterial;
    public final List<ItemDrop> drops;

    public CropBlock(ConfigFile configFile, String namespace, String id, Material material, Material blockMaterial) {
        super(configFile, namespace, id, material);
        this.blockMaterial = blockMaterial;
        // Starts empty; addDrop appends, so drops are rolled in the order they were added, and a
        // drop added twice is rolled twice.
        this.drops = new ArrayList();
    }

    public List<ItemDrop> getDrops() {
        return this.drops;
    }

    public ItemDrop addDrop(ItemDrop itemDrop) {
        this.drops.add(itemDrop);
        return itemDrop;
    }

    public void setCropType(Block block) {
        block.setType(this.blockMaterial);
    }

    /**
     * Rolls every drop again on each call and returns a new list of the stacks that succeeded,
     * each built from the given stack; with no drops the list is empty.
     */
    public List getDropsFor(ItemStack itemStack) {
        List itemStacks = new ArrayList();
        Iterator iterator = this.drops.iterator();

        while(iterator.hasNext()) {
            ItemDrop dr = (ItemDrop)iterator.next();
            if (dr.rollSuccess()) {
                ItemStack stack = dr.generateStack(itemStack, true);
                itemStacks.add(stack);
            }
        }

        return itemStacks;
    }

    /**
     * Same rolling as getDropsFor, but each successful stack is spawned at loc instead of being
     * collected.
     */
    public void dropItems(ItemStack itemStack, Location loc) {
        Iterator iterator = this.drops.iterator();

        while(iterator.hasNext()) {
            ItemDrop dr = (ItemDrop)iterator.next();
            if (dr.rollSuccess()) {
                ItemStack stack = dr.generateStack(itemStack, true);
                LocationFormatter.dropStack(loc, stack);
            }
        }

    }

    /**
     * Like dropItems but with no tool stack: each stack comes from createDropStack.
     */
    public void dropItemsAt(Location loc) {
        Iterator iterator = this.drops.iterator();

        while(iterator.hasNext()) {
            ItemDrop dr = (ItemDrop)iterator.next();
            if (dr.rollSuccess()) {
                ItemStack stack = dr.createDropStack(true);
                LocationFormatter.dropStack(loc, stack);
            }
        }

    }

    /**
     * Null gives false, as does any material other than these six.
     */
    public static boolean isCropBlock(Block block) {
        if (block == null) {
            return false;
        } else {
            return block.getType() == Material.BEETROOTS || block.getType() == Material.CARROTS || block.getType() == Material.NETHER_WART || block.getType() == Material.POTATOES || block.getType() == Material.SWEET_BERRY_BUSH || block.getType() == Material.WHEAT;
        }
    }
}
