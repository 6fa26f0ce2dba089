/*
 * RuntimeException subclass with no added state; its four constructors pass a message, a cause or
 * both to RuntimeException.
 */
package itemsadder.block;

public class WrappedRuntimeException extends RuntimeException {
   public WrappedRuntimeException() {
   }

   public WrappedRuntimeException(String message) {
      super(message);
   }

   public WrappedRuntimeException(String message, Throwable cause) {
      super(message, cause);
   }

   public WrappedRuntimeException(Exception cause) {
      super(cause);
   }
}
