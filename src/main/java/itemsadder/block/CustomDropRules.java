/*
 * Extends the base drop rules with a list of NBT value matches; hasCustomDrops reports whether any
 * match was added through addCustomDrop.
 */
package itemsadder.block;

import java.util.ArrayList;
import java.util.List;

public class CustomDropRules extends DropRules {
    final List customDrops = new ArrayList();

    public void addCustomDrop(NbtValueMatch valueMatch) {
        this.customDrops.add(valueMatch);
    }

    public List getCustomDrops() {
        return this.customDrops;
    }

    public boolean hasCustomDrops() {
        return this.customDrops.size() > 0;
    }
}
