/*
 * Holds an ordered list of item strings as a message, which InventorySchema reads and writes as
 * repeated field 1. initItems runs in create() and at the end of each read, and installs a
 * synchronized list whose monitor InventorySchema.writeTo holds while iterating. setItems swaps in
 * any list, including null. The accessors use whatever list is current.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class Inventory2 implements Message2 {
    // Values
    List items;
    // Other
    private int hasBits;
    public static final MessageSchema SCHEMA = InventorySchema.INSTANCE;

    final Inventory2 initItems() {
        // Keeps an existing list, so repeated calls do not drop items.
        if (this.items == null) {
            this.items = Collections.synchronizedList(new ArrayList());
        }

        return this;
    }

    public static Inventory2 create() {
        return create(true);
    }

    public static Inventory2 create(boolean init) {
        // create(false) leaves items null, so addItem, itemCount, getItem and toString need a list
        // first from setItems, initItems or a read.
        return init ? (new Inventory2()).initItems() : new Inventory2();
    }

    public List getItems() {
        return this.items;
    }

    public Inventory2 setItems(List it) {
        this.items = it;
        return this;
    }

    public Inventory2 addItem(String it) {
        this.items.add(it);
        return this;
    }

    public Inventory2 addAllItems(List it) {
        this.items.addAll(it);
        return this;
    }

    public int itemCount() {
        return this.items.size();
    }

    public String getItem(int index) {
        return (String)this.items.get(index);
    }

    @Override
    public MessageSchema getSchema() {
        return InventorySchema.INSTANCE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Inventory2 it = (Inventory2)o;
            // Compares by List equality, so order counts; hashCode uses the same list, so equal
            // objects hash the same.
            if (!Objects.equals(this.items, it.items)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (this.items == null ? 0 : this.items.hashCode());
        return result;
    }

    @Override
    public String toString() {
        List lowerHeaderValues = new ArrayList();
        if (!this.items.isEmpty()) {
            lowerHeaderValues.add("item=" + this.getItems());
        }

        return "PInventory{" + String.join(", ", lowerHeaderValues) + "}";
    }
}
