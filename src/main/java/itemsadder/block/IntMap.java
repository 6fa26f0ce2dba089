package itemsadder.block;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/**
 * A map keyed by int without boxing the keys.
 */
public class IntMap<V> extends Int2ObjectOpenHashMap<V> {
}
