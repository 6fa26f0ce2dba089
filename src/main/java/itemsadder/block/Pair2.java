/*
 * Immutable pair of two references exposed as public final fields; of builds one with inferred
 * types.
 */
package itemsadder.block;

public class Pair2<T1, T2> {
    public final T1 first;
    public final T2 second;

    public Pair2(T1 first, T2 second) {
        this.first = first;
        this.second = second;

    }

    public static <T1_, T2_> Pair2<T1_, T2_> of(T1_ first, T2_ second) {
        return new Pair2<>(first, second);
    }
}
