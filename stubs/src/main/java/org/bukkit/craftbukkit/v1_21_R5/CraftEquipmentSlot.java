// Stand-in for the game server implementation (org.bukkit.craftbukkit.v1_21_R5): only what the plug-in calls.
package org.bukkit.craftbukkit.v1_21_R5;

import org.bukkit.inventory.EquipmentSlot;

public final class CraftEquipmentSlot {
    private CraftEquipmentSlot() {
    }

    public static net.minecraft.world.entity.EquipmentSlot getNMS(EquipmentSlot slot) {
        return switch (slot) {
            case HAND -> net.minecraft.world.entity.EquipmentSlot.MAINHAND;
            case OFF_HAND -> net.minecraft.world.entity.EquipmentSlot.OFFHAND;
            case FEET -> net.minecraft.world.entity.EquipmentSlot.FEET;
            case LEGS -> net.minecraft.world.entity.EquipmentSlot.LEGS;
            case CHEST -> net.minecraft.world.entity.EquipmentSlot.CHEST;
            case HEAD -> net.minecraft.world.entity.EquipmentSlot.HEAD;
            case BODY -> net.minecraft.world.entity.EquipmentSlot.BODY;
        };
    }
}
