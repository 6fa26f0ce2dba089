// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public record EitherHolder<T>(Optional<Holder<T>> holder, ResourceKey<T> key) {
    public EitherHolder(ResourceKey<T> key) {
        this(Optional.empty(), key);
    }

    public EitherHolder(Holder<T> holder) {
        this(Optional.of(holder), null);
    }
}
