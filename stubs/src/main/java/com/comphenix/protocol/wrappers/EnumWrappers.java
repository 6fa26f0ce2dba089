// Stand-in for the packet library (com.comphenix.protocol): the game's enums as the packet library names them.
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {
    private EnumWrappers() {
    }

    public enum PlayerDigType {
        START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM,
        RELEASE_USE_ITEM, SWAP_HELD_ITEMS
    }

    public enum EntityUseAction { INTERACT, ATTACK, INTERACT_AT }

    public enum ItemSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY }

    public enum ChatType { CHAT, SYSTEM, GAME_INFO }

    public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
}
