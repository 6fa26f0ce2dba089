/*
 * List of boxed ints that can be turned into a primitive array, optionally sorted ascending, and
 * hashed from those values.
 */
package itemsadder.block;

import it.unimi.dsi.fastutil.ints.IntArrays;

import java.util.ArrayList;
import java.util.Collection;

@Deprecated
public class IntList extends ArrayList<Integer> {
    public IntList() {
    }

    public IntList(int initialCapacity) {
        super(initialCapacity);
    }

    public IntList(Collection<? extends Integer> c) {
        super(c);
    }

    @Override
    public int hashCode() {
        // Null elements count as 0 in both the hash and the array.
        int[] data = this.toIntArray(false);
        int result = 1;
        int[] values = data;
        int length = data.length;

        for (int index = 0; index < length; ++index) {
            int i = values[index];
            result = 31 * result + i;
        }

        // The size is mixed in once more after the elements: [1, 2] gives 1 → 32 → 994 → 31 * 994
        // + 2 = 30816.
        return 31 * result + this.size();
    }

    public int[] toIntArray(boolean sorted) {
        Integer[] objArray = this.toArray(new Integer[0]);
        int[] primitives = new int[objArray.length];

        for (int i = 0; i < objArray.length; ++i) {
            primitives[i] = objArray[i] == null ? 0 : objArray[i];
        }

        if (sorted) {
            IntArrays.quickSort(primitives);
        }

        return primitives;
    }
}
