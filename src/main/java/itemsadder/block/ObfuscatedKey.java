package itemsadder.block;

/**
 * Key type of ObfuscatedText; a type only.
 */
class ObfuscatedKey {
}
