/*
 * Unchecked connection error with a numeric code, which is 0 when only a message is given.
 */
package VelraBex;

public class ConnectionException extends RuntimeException {
   private final int code;

   public ConnectionException(int code, String message) {
      super(message);
      this.code = code;
   }

   public ConnectionException(String message) {
      this(0, message);
   }

   public int getCode() {
      return this.code;
   }
}
