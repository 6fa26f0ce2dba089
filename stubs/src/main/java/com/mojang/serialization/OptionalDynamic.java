// Stand-in for the game's Mojang libraries (com.mojang): only what the plug-in calls.
package com.mojang.serialization;

import java.util.Optional;

public class OptionalDynamic<T> {
    private final DynamicOps<T> ops;
    private final DataResult<Dynamic<T>> delegate;

    public OptionalDynamic(DynamicOps<T> ops, DataResult<Dynamic<T>> delegate) {
        this.ops = ops;
        this.delegate = delegate;
    }

    public Optional<Dynamic<T>> result() { return delegate.result(); }
    public DataResult<Dynamic<T>> get() { return delegate; }
    public Dynamic<T> orElseEmptyMap() { return result().orElseGet(() -> new Dynamic<>(ops, ops.emptyMap())); }
    public DataResult<String> asString() { return delegate.flatMap(Dynamic::asString); }
    public DataResult<Number> asNumber() { return delegate.flatMap(Dynamic::asNumber); }
}
