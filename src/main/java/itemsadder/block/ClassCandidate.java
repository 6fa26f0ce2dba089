/*
 * Bundles an integer index, an untyped list and a ClassDescriptor into one value, all set once by
 * the constructor.
 */
package itemsadder.block;

import java.util.List;

class ClassCandidate {
    int index;
    List items;
    ClassDescriptor info;

    public ClassCandidate(int index, List items, ClassDescriptor info) {
        this.index = index;
        this.items = items;
        this.info = info;
    }
}
