// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;

/** Keeps the spawner data it is loaded with and saves it back. */
public class BaseSpawner {
    private CompoundTag data = new CompoundTag();

    public void load(Level level, BlockPos pos, CompoundTag tag) { data = tag.copy(); }

    public void load(Level level, BlockPos pos, ValueInput input) { data = input.asTag().copy(); }

    /** load under the name the obfuscated callers use. */
    public void a(Level level, BlockPos pos, ValueInput input) { load(level, pos, input); }

    public CompoundTag save(CompoundTag tag) { return tag.merge(data); }
}
