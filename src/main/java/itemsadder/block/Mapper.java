/*
 * Function from T to T2 used by CollectionUtils.test and mapOr.
 */
package itemsadder.block;

@FunctionalInterface
public interface Mapper<T, T2> {

    T2 call(T t);

}
