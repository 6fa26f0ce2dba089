/*
 * Pairs an outcome of SUCCESS or FAILED with an optional item stack that an action hands back. The
 * factories build each outcome with or without a stack, leaving it null when none is given.
 */
package itemsadder.block;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ItemResult {
    public final ResultType type;
    @Nullable
    public final ItemStack stack;

    public ItemResult(ResultType type, @Nullable ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }

    public static ItemResult failure() {
        return new ItemResult(ResultType.FAILED, null);
    }

    public static ItemResult failure(ItemStack stack) {
        return new ItemResult(ResultType.FAILED, stack);
    }

    public static ItemResult success() {
        return new ItemResult(ResultType.SUCCESS, null);
    }

    public static ItemResult success(ItemStack stack) {
        return new ItemResult(ResultType.SUCCESS, stack);
    }
}
