/*
 * Declares an empty package-private class with no members.
 */
package itemsadder.block;

class VersionSwitchMap2 {
}
