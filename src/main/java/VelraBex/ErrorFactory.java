/*
 * Builds a ScriptLoadException from an error code and an already finished message.
 */
package VelraBex;

public class ErrorFactory {
   public static ScriptLoadException create(String code, String message) {
      return new ScriptLoadException(code, message);
   }
}
