// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public interface ValueInput {
    CompoundTag asTag();
}
