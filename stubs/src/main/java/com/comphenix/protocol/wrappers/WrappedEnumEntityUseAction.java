// Stand-in for the packet library (com.comphenix.protocol): the action of an entity-use packet.
package com.comphenix.protocol.wrappers;

public class WrappedEnumEntityUseAction {
    private final EnumWrappers.EntityUseAction action;

    private WrappedEnumEntityUseAction(EnumWrappers.EntityUseAction action) {
        this.action = action;
    }

    public static WrappedEnumEntityUseAction of(EnumWrappers.EntityUseAction action) {
        return new WrappedEnumEntityUseAction(action);
    }

    public EnumWrappers.EntityUseAction getAction() {
        return action;
    }

    @Override
    public String toString() {
        return String.valueOf(action);
    }
}
