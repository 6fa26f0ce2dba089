// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

/** Writes into the compound it wraps. */
public class TagValueOutput {
    private final CompoundTag output;

    private TagValueOutput(CompoundTag output) {
        this.output = output;
    }

    public static TagValueOutput createWrappingGlobal(ProblemReporter reporter, CompoundTag tag) { return new TagValueOutput(tag); }

    public CompoundTag buildResult() { return output; }
}
