/*
 * Relative offset and byte length of one named entry's data.
 */
package itemsadder.block;

public class EntryLocation {
    public final int offset;
    public final int length;

    public EntryLocation(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }
}
