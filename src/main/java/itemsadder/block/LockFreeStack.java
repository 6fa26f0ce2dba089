/*
 * A singly linked stack of untyped values whose head changes only by compare-and-set, so threads
 * can add and drain without locks. Each node records the size of the stack while it is the head,
 * which lets size read the count in constant time. drain swaps the whole chain for the shared
 * EMPTY sentinel and returns the values newest first.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LockFreeStack {
    /**
     * Shared sentinel with count 0 that ends every chain; drain stops on it by identity, not on
     * null.
     */
    private static final Node EMPTY = new Node();

    private final AtomicReference head = new AtomicReference(EMPTY);

    public boolean add(Object value) {
        Node insert = new Node();
        insert.value = value;

        Node oldHead;
        do {
            oldHead = (Node) head.get();
            insert.next = oldHead;
            insert.count = oldHead.count + 1;
        } while (!head.compareAndSet(oldHead, insert));

        return true;
    }

    public int size() {
        return ((Node) head.get()).count;
    }

    public List drain() {
        final List result = new ArrayList(size() + 100);

        Node oldHead;
        do {
            oldHead = (Node) head.get();
        } while (!head.compareAndSet(oldHead, EMPTY));

        Node node = oldHead;
        while (node != EMPTY) {
            result.add(node.value);
            node = node.next;
        }

        return result;
    }
}
