/*
 * Zero-argument supplier returning a T from call.
 */
package itemsadder.block;

@FunctionalInterface
public interface ResultSupplier<T> {

    T call();

}
