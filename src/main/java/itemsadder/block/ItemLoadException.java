/*
 * Checked exception that carries only a message describing why an item failed to load.
 */
package itemsadder.block;

class ItemLoadException extends Exception {
	public ItemLoadException(String msg) {
		super(msg);
	}
}
