/*
 * Builds a ScriptLoadException whose message is the pattern filled in by MessageFormat, where ''
 * gives one apostrophe.
 */
package VelraBex;

import java.text.MessageFormat;

public class Errors {
   // The pattern takes MessageFormat placeholders such as {0}.
   public static ScriptLoadException create(String code, String pattern, Object... args) {
      return new ScriptLoadException(code, MessageFormat.format(pattern, args));
   }
}
