// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
// The newer versions' result records are named c (fail) and d (success) by the obfuscated callers.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface InteractionResult {
    InteractionResult PASS = new Pass();
    InteractionResult FAIL = new c();
    InteractionResult SUCCESS = new d(ItemStack.EMPTY);
    InteractionResult CONSUME = SUCCESS;

    default boolean consumesAction() { return false; }

    /** The result itself: the older versions read it from a holder with getResult(). */
    default InteractionResult getResult() { return this; }

    record Pass() implements InteractionResult {
    }

    record c() implements InteractionResult {
    }

    record d(ItemStack heldItemTransformedTo) implements InteractionResult {
        public ItemStack d() { return heldItemTransformedTo; }

        @Override
        public boolean consumesAction() { return true; }
    }
}
