/*
 * Maps a value to one of the same type; sendLocalizedWith uses it on message text.
 */
package itemsadder.block;

@FunctionalInterface
public interface ValueTransformer<T> {

    T accept(T t);

}
