/*
 * Holds a single mutable int that callers read and overwrite through value.
 */
package itemsadder.block;

public class IntBox {
    public int value;

    public IntBox(final int value) {
        this.value = value;
    }
}
