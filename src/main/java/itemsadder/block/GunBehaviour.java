/*
 * Gun behaviour for an item, holding the ItemStack passed at construction.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;

public class GunBehaviour extends Behaviour {
    public static final String GUN_ID = "gun";
    public final ItemStack item;

    public GunBehaviour(CustomItem owner, ItemStack item) {
        super(owner);
        this.item = item;
    }
}
