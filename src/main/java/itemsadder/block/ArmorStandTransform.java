/*
 * Enumerates three display forms: armor stand, small armor stand and item frame.
 */
package itemsadder.block;

public enum ArmorStandTransform {
    ARMOR_STAND,
    SMALL_ARMOR_STAND,
    ITEM_FRAME;
}
