/*
 * Single-argument function contract mapping a T to a T2 result.
 */
package itemsadder.block;

@FunctionalInterface
public interface ArgFunction<T, T2> {
    T2 call(T value);
}
