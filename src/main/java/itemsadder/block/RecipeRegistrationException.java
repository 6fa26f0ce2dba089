/*
 * Checked error for failed recipe registration; it extends Throwable, so catch (Exception) does
 * not catch it.
 */
package itemsadder.block;

public class RecipeRegistrationException extends Throwable {
   public RecipeRegistrationException(String msg) {
      super(msg);
   }
}
