/*
 * Which players get the newly built pack: all, none, or the sender.
 */
package itemsadder.block;

public enum ApplyTarget {
    ALL, NONE, SELF
}
