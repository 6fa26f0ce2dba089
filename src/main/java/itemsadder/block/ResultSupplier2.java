/*
 * Base type for objects that produce a recipe's result stack when asked.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;

public abstract class ResultSupplier2 {
    public abstract ItemStack createResult();
}
