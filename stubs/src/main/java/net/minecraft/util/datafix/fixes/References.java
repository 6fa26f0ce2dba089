// Stand-in for the game's Mojang libraries (com.mojang): only what the plug-in calls.
package net.minecraft.util.datafix.fixes;

public class References {
    public static final Object BLOCK_STATE = "block_state";
    public static final Object ITEM_STACK = "item_stack";
}
