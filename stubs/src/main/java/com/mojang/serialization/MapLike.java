// Stand-in for the game's Mojang libraries (com.mojang): only what the plug-in calls.
package com.mojang.serialization;

import java.util.stream.Stream;

import com.mojang.datafixers.util.Pair;

public interface MapLike<T> {
    T get(T key);

    T get(String key);

    Stream<Pair<T, T>> entries();
}
