/*
 * Collects an event action's key, delay, permission, flow modifier and inversion flag through
 * chained setters, each returning self() as supplied by a subclass, before build() creates the
 * action. setPermission stores the permission and derives the inversion flag from its prefix.
 */
package itemsadder.block;

import org.jetbrains.annotations.Nullable;

/**
 * Строитель для {@link AbstractEventAction}.
 */
public abstract class AbstractEventActionBuilder {
    String key;

    Long delay;

    /**
     * Требуемое право для действия, может иметь символы `!` или `-` в начале,
     * которые снимаются в {@link #setPermission(String)}
     */
    String permission;

    FlowModifier flowModifier;

    /**
     * true, если право было задано с префиксом `!` или `-`
     */
    boolean permissionInverted;

    /**
     * Присваивает пермишен с учетом префикса
     *
     * @param perm Пермишен
     */
    public AbstractEventActionBuilder setPermission(String perm) {
        permission = perm;
        // One leading "!" or "-" is stripped and marks the permission inverted: "!fly" stores
        // "fly" as inverted, and "--fly" stores "-fly". A null permission stays null and is not
        // inverted.
        if (perm != null && (perm.startsWith("!") || perm.startsWith("-"))) {
            permissionInverted = true;
            permission = perm.substring(1);
        } else {
            permissionInverted = false;
        }
        return self();
    }

    public AbstractEventActionBuilder setKey(String key) {
        this.key = key;
        return self();
    }

    public AbstractEventActionBuilder setDelay(@Nullable Long delay) {
        this.delay = delay;
        return self();
    }

    public AbstractEventActionBuilder setFlowModifier(@Nullable FlowModifier flowModifier) {
        this.flowModifier = flowModifier;
        return self();
    }

    /**
     * Overwrites the flag that setPermission derived, so whichever of the two is called last
     * decides the final value.
     */
    public AbstractEventActionBuilder setPermissionInverted(boolean permissionInverted) {
        this.permissionInverted = permissionInverted;
        return self();
    }

    protected abstract AbstractEventActionBuilder self();

    public abstract AbstractEventAction build();

    @Override
    public String toString() {
        return "AbstractEventAction.AbstractEventActionBuilder(key=" + key + ", delay=" + delay + ", permission=" + permission
                + ", flowModifier=" + flowModifier + ", permissionInverted=" + permissionInverted + ")";
    }
}
