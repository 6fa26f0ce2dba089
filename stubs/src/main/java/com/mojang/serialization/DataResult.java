// Stand-in for the game's Mojang libraries (com.mojang): only what the plug-in calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

/** A value or an error message. */
public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(java.util.function.Supplier<String> message) { return new DataResult<>(null, message.get()); }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<String> error() { return Optional.ofNullable(error); }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return error == null ? success(f.apply(value)) : new DataResult<>(null, error);
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        return error == null ? (DataResult<T>) f.apply(value) : new DataResult<>(null, error);
    }

    public <R2, S> DataResult<S> apply2stable(BiFunction<R, R2, S> f, DataResult<R2> second) {
        if (error != null) return new DataResult<>(null, error);
        if (second.error != null) return new DataResult<>(null, second.error);
        return success(f.apply(value, second.value));
    }
}
