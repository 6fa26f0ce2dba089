/*
 * LockFreeStack link holding the next node, the stack size while this node is the head, and the
 * stored value.
 */
package itemsadder.block;

class Node {
    volatile Node next;
    int count;
    Object value;
}
