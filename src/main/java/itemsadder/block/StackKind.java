/*
 * Classifies a text by which placeholder tokens it contains: item tokens, the entity token, both,
 * or neither.
 */
package itemsadder.block;

@Deprecated
enum StackKind {
    ITEM,
    CUSTOM_ENTITY,
    BOTH,
    UNKNOWN;

    public static StackKind fromString(String prompt) {
        // Either $customStack or $itemStack counts as an item token.
        boolean hasItem = prompt.contains("$customStack") || prompt.contains("$itemStack");
        boolean hasEntity = prompt.contains("$customEntity");
        if (hasItem && hasEntity) {
            return BOTH;
        } else if (hasItem) {
            return ITEM;
        } else if (hasEntity) {
            return CUSTOM_ENTITY;
        } else {
            return UNKNOWN;
        }
    }
}
