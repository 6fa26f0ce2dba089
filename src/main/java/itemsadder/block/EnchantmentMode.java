/*
 * A two-value choice, REPLACE or MERGE, that ItemUpdateRules carries as its enchantment mode.
 */
package itemsadder.block;

public enum EnchantmentMode {
    REPLACE,
    MERGE
}
