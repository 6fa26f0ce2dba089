/*
 * Functional interface taking one object and returning another; lambdas can implement it.
 */
package itemsadder.block;

@FunctionalInterface
public interface Loader {
    Object call(Object obj);
}
