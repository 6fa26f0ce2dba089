package itemsadder.block;

import org.bukkit.entity.Entity;
import org.jetbrains.annotations.Nullable;

/**
 * An action of a custom entity event: its name, delay in ticks, permission (possibly inverted)
 * and flow condition.
 */
public abstract class AbstractEventAction {
    final String key;
    @Nullable final Long delay;
    @Nullable final String permission;
    final boolean permissionInverted;
    @Nullable final FlowModifier flowModifier;

    protected AbstractEventAction(AbstractEventActionBuilder builder) {
        this.key = builder.key;
        this.delay = builder.delay;
        this.permission = builder.permission;
        this.permissionInverted = builder.permissionInverted;
        this.flowModifier = builder.flowModifier;
    }

    public String getActionName() {
        return this.key;
    }

    public boolean requiresPermission() {
        return this.permission != null;
    }

    @Nullable
    public String getPermission() {
        return this.permission;
    }

    /** The entity has the permission, or lacks it when the permission is inverted. */
    public boolean appliesTo(Entity entity) {
        if (this.permission == null) return true;
        return this.permissionInverted != entity.hasPermission(this.permission);
    }

    public boolean hasDelay() {
        return this.delay != null && this.delay > 0;
    }

    /** The delay in ticks. */
    public long getDelay() {
        return this.delay == null ? 0L : this.delay;
    }

    @Nullable
    public FlowModifier getRequirement() {
        return this.flowModifier;
    }
}
