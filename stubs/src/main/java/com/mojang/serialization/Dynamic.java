// Stand-in for the game's Mojang libraries (com.mojang): only what the plug-in calls.
package com.mojang.serialization;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() { return ops; }
    public T getValue() { return value; }

    public Dynamic<T> emptyMap() { return new Dynamic<>(ops, ops.emptyMap()); }
    public Dynamic<T> createString(String s) { return new Dynamic<>(ops, ops.createString(s)); }
    public Dynamic<T> createInt(int i) { return new Dynamic<>(ops, ops.createInt(i)); }

    public OptionalDynamic<T> get(String key) { return new OptionalDynamic<>(ops, ops.get(value, key).map(v -> new Dynamic<>(ops, v))); }

    public Dynamic<T> set(String key, Dynamic<?> v) { return new Dynamic<>(ops, ops.set(value, key, v.cast(ops))); }

    public Dynamic<T> remove(String key) { return new Dynamic<>(ops, ops.remove(value, key)); }

    public DataResult<String> asString() { return ops.getStringValue(value); }
    public DataResult<Number> asNumber() { return ops.getNumberValue(value); }

    public <R> Dynamic<R> convert(DynamicOps<R> outOps) { return new Dynamic<>(outOps, ops.convertTo(outOps, value)); }

    public <U> U cast(DynamicOps<U> outOps) { return ops.convertTo(outOps, value); }

    @Override
    public String toString() { return String.valueOf(value); }
}
