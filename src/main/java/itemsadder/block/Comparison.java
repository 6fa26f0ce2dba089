/*
 * Relation that a by-value trigger requires, read as stat value on the left and threshold on the
 * right.
 */
package itemsadder.block;

public enum Comparison {
   EQUAL,
   LESS,
   MORE,
   MORE_EQUAL,
   LESS_EQUAL
}
