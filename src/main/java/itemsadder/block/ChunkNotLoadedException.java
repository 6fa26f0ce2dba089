/*
 * Checked exception that carries only a message text.
 */
package itemsadder.block;

public class ChunkNotLoadedException extends Exception {
   public ChunkNotLoadedException(String message) {
      super(message);
   }
}
