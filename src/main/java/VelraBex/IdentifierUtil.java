/*
 * Compares SQL identifiers ignoring case and one pair of enclosing brackets or double quotes.
 */
package VelraBex;

public class IdentifierUtil {
   // Case-insensitive; [name] and "name" equal name.
   public static boolean equalsIdentifier(String a, String b) {
      return a == null ? b == null : b != null && unquote(a).equalsIgnoreCase(unquote(b));
   }

   private static String unquote(String s) {
      int n = s.length();
      // Only matching ends are stripped: "[a" and "[a\"" stay as they are.
      return n > 1 && (s.charAt(0) == '[' && s.charAt(n - 1) == ']' || s.charAt(0) == '"' && s.charAt(n - 1) == '"') ? s.substring(1, n - 1) : s;
   }
}
