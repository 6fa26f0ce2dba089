/*
 * ConcurrentHashMap used as a set: each key maps to one shared placeholder value.
 */
package itemsadder.block;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentKeySet extends ConcurrentHashMap {
    private static final Object PRESENT = (byte)0;

    public void add(Object e) {
        this.put(e, PRESENT);
    }
}
