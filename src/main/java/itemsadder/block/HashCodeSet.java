/*
 * Set whose members are stored as values of a HashMap keyed by each element's Integer hash code.
 * Membership, adding and removal all go through hashCode() alone, so a null argument throws
 * NullPointerException, and iteration walks the map's values.
 */
package itemsadder.block;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Spliterator;

// Elements are keyed by their hash code, so elements with equal hash codes replace each other
public class HashCodeSet extends AbstractSet implements Cloneable, Set {
    private transient HashMap map;

    public HashCodeSet() {
        this.map = new HashMap();
    }

    public HashCodeSet(Collection c) {
        // Sizes the map so the collection fits under the 0.75 load factor, with at least 16 slots:
        // 30 elements give 30 / 0.75 + 1 = 41.
        this.map = new HashMap(Math.max((int) ((float) c.size() / 0.75F) + 1, 16));
        this.addAll(c);
    }

    public HashCodeSet(int initialCapacity, float loadFactor) {
        this.map = new HashMap(initialCapacity, loadFactor);
    }

    public HashCodeSet(int initialCapacity) {
        this.map = new HashMap(initialCapacity);
    }

    @Override
    public Iterator iterator() {
        return this.map.values().iterator();
    }

    @Override
    public int size() {
        return this.map.size();
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return this.map.containsKey(o.hashCode());
    }

    @Override
    public boolean add(Object e) {
        // Reports true only if no element with this hash code was present; otherwise the old
        // element is replaced and false is returned.
        return this.map.put(e.hashCode(), e) == null;
    }

    @Override
    public boolean remove(Object o) {
        return this.map.remove(o.hashCode()) != null;
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    /**
     * The element map is copied, so adding to or removing from the clone leaves this set
     * unchanged, while the elements themselves are shared.
     */
    @Override
    public Object clone() {
        try {
            HashCodeSet newSet = (HashCodeSet) super.clone();
            newSet.map = (HashMap) this.map.clone();
            return newSet;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    @Override
    public Spliterator spliterator() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Object[] toArray() {
        throw new RuntimeException("Not implemented");
    }

    @Override
    public Object[] toArray(Object[] a) {
        throw new RuntimeException("Not implemented");
    }
}
