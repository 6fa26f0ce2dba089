package itemsadder.block;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Entity;
import org.jetbrains.annotations.Nullable;

/**
 * Base for configured item actions: carries label, delay, optional permission (possibly
 * negated) and an optional flow condition.
 */
@Deprecated
public abstract class ItemAction implements ItemActionHandler {
    @Getter
    @Setter
    private String label;
    @Getter
    public long delay = -1;
    private boolean negatedPermission;
    public String permission;

    @Nullable
    FlowModifier condition;

    /**
     * Takes an int that widens into the long field, so delays above Integer.MAX_VALUE cannot be
     * set here.
     */
    public ItemAction setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public boolean hasDelay() {
        return this.delay > 0L;
    }

    public boolean hasPermission() {
        return permission != null;
    }

    /**
     * Passing null clears the permission but leaves the previous negation flag as it was; that
     * flag is unused while permission is null.
     */
    public ItemAction setPermission(String permission) {
        if (permission == null) {
            this.permission = null;
            return this;
        }
        // A leading '!' or '-' negates the permission check
        if (permission.startsWith("!") || permission.startsWith("-")) {
            this.negatedPermission = true;
            this.permission = permission.substring(1);
        } else {
            this.negatedPermission = false;
            this.permission = permission;
        }
        return this;
    }

    @Nullable
    public FlowModifier getCondition() {
        return condition;
    }

    public ItemAction setCondition(FlowModifier condition) {
        this.condition = condition;
        return this;
    }

    /**
     * With no permission set every entity passes; a negated permission passes only entities that
     * lack the node.
     */
    public boolean checkPermission(Entity entity) {
        if (permission == null) {
            return true;
        }

        if (negatedPermission) {
            return !entity.hasPermission(permission);
        }

        return entity.hasPermission(permission);
    }
}
