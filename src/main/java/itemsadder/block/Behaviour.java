/*
 * Base for item behaviours. withOwner returns a shallow clone bound to another owner, or prints
 * the trace and returns null if cloning throws.
 */
package itemsadder.block;

import org.jetbrains.annotations.Nullable;

public class Behaviour implements Cloneable {
    public CustomItem owner;

    public Behaviour(CustomItem owner) {
        this.owner = owner;
    }

    @Nullable public Behaviour withOwner(CustomItem owner) {
            Behaviour newInstance = null;
        try {
            newInstance = (Behaviour) super.clone();
            newInstance.owner = owner;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newInstance;
    }
}
