/*
 * Unchecked exception that carries a numeric error code beside its message.
 */
package VelraBex;

public class CodedException extends RuntimeException {
   private final int code;

   public CodedException(int code, String message) {
      super(message);
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }
}
