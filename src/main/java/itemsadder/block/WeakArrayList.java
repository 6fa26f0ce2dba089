/*
 * ArrayList whose factories build it by copying a newly created set backed by a WeakHashMap
 * (wrapped as synchronized in the second factory), so the returned list starts empty.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;

public class WeakArrayList<E> extends ArrayList<E> {
    public WeakArrayList(Collection<? extends E> c) {
        super(c);
    }

    public static WeakArrayList newWeakSet(Class<?> clazz) {
        return new WeakArrayList(java.util.Collections.newSetFromMap(new WeakHashMap<>()));
    }

    public static WeakArrayList newSynchronizedWeakSet(Class<?> clazz) {
        return new WeakArrayList(Collections.synchronizedSet(java.util.Collections.newSetFromMap(new WeakHashMap<>())));
    }
}
