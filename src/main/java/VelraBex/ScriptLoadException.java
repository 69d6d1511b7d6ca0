/*
 * A checked failure that carries a string code beside its message, such as the "500" ScriptRunner
 * gives for an unknown operation.
 */
package VelraBex;

/**
 * A query or script failure carrying the error code of its source, e.g. an HTTP status.
 */
public class ScriptLoadException extends Exception {
   private final String code;

   public ScriptLoadException(String code, String message) {
      super(message);
      this.code = code;
   }

   public String getCode() {
      return this.code;
   }
}
