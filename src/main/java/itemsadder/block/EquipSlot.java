/*
 * Maps equipment slot names used in configuration to Bukkit EquipmentSlot values, each with a
 * fixed number from 1 to 6. fromName and bukkitSlotOf look names up case-insensitively, and
 * nameOfBukkitSlot goes the other way from a Bukkit constant name. Every lookup returns null for
 * null or unknown input.
 */
package itemsadder.block;

import java.util.Locale;

import org.bukkit.inventory.EquipmentSlot;

public enum EquipSlot {
    HEAD("head", 1, EquipmentSlot.HEAD),
    CHEST("chest", 2, EquipmentSlot.CHEST),
    LEGS("legs", 3, EquipmentSlot.LEGS),
    FEET("feet", 4, EquipmentSlot.FEET),
    MAINHAND("mainhand", 5, EquipmentSlot.HAND),
    OFFHAND("offhand", 6, EquipmentSlot.OFF_HAND);

    /**
     * The lowercase config key such as "mainhand"; the inherited name() still returns the constant
     * name "MAINHAND".
     */
    public final String name;
    public final int numVal;
    public final EquipmentSlot bukkitSlot;

    EquipSlot(String name, int numVal, EquipmentSlot bukkitSlot) {
        this.name = name;
        this.numVal = numVal;
        this.bukkitSlot = bukkitSlot;
    }

    public static EquipSlot fromName(String name) {
        if (name == null) {
            return null;
        }

        // Locale.ROOT keeps lowercasing independent of the server locale, so "HEAD" always matches
        // "head".
        name = name.toLowerCase(Locale.ROOT);

        for (EquipSlot value : EquipSlot.values()) {
            if (value.name.equals(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Same lookup as fromName but returns the Bukkit slot, e.g. "MainHand" gives
     * EquipmentSlot.HAND.
     */
    public static EquipmentSlot bukkitSlotOf(String name) {
        if (name == null) {
            return null;
        }

        name = name.toLowerCase(Locale.ROOT);

        for (EquipSlot value : EquipSlot.values()) {
            if (value.name.equals(name)) {
                return value.bukkitSlot;
            }
        }
        return null;
    }

    /**
     * Expects Bukkit constant names and is case-sensitive: "HAND" gives "mainhand" and "OFF_HAND"
     * gives "offhand", while "hand" or any other string gives null.
     */
    public static String nameOfBukkitSlot(String bukkitSlot) {
        if (bukkitSlot == null) {
            return null;
        }

        String slotName;
        switch(bukkitSlot) {
            case "HEAD":
                slotName = HEAD.name;
                break;
            case "CHEST":
                slotName = CHEST.name;
                break;
            case "LEGS":
                slotName = LEGS.name;
                break;
            case "FEET":
                slotName = FEET.name;
                break;
            case "HAND":
                slotName = MAINHAND.name;
                break;
            case "OFF_HAND":
                slotName = OFFHAND.name;
                break;
            default:
                slotName = null;
        }

        return slotName;

    }
}
