/*
 * Checked exception for crypto setup failures that carries only a message.
 */
package VelraBex;

public class CryptoFailureException extends Exception {
   public CryptoFailureException(String message) {
      super(message);
   }
}
