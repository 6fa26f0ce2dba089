/*
 * Holds one reassignable reference, so lambdas, which may only capture effectively final locals,
 * can read and write a shared value; null means absent for isPresent.
 */
package itemsadder.block;

public class MutableValue<T> {
    public T value;

    MutableValue(T value) {
        this.value = value;

    }

    public static <T2> MutableValue<T2> of(T2 value) {
        return new MutableValue<>(value);
    }

    public static <T3> MutableValue<T3> empty() {
        return new MutableValue<>(null);
    }

    public boolean isPresent() {
        return value != null;
    }

    public void setValue(T value) {
        this.value = value;
    }

}
