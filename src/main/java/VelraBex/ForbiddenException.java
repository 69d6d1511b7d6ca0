/*
 * A ScriptLoadException whose code is always 403, with the given message.
 */
package VelraBex;

public class ForbiddenException extends ScriptLoadException {
   public ForbiddenException(String message) {
      super("403", message);
   }
}
