/*
 * StringUtil's helpers plus literal splitting, null-tolerant replacing and lookup in an array.
 */
package VelraBex;

import java.util.regex.Pattern;

public class TextUtil extends StringUtil {
   // The separator is literal text, not a pattern; empty pieces are kept.
   public static String[] split(String s, String sep) {
      // Limit -1 keeps trailing empty pieces: splitting a,,b, on a comma gives a, an empty piece,
      // b and an empty piece.
      return s.split(Pattern.quote(sep), -1);
   }

   public static String valueOf(boolean b) {
      return String.valueOf(b);
   }

   public static String replace(String s, String from, String to) {
      return s == null ? null : s.replace(from, to);
   }

   public static boolean contains(String[] values, String value, boolean ignoreCase) {
      for(String v : values) {
         // The case-sensitive path calls v.equals, so a null element throws there; the ignore-case
         // path accepts nulls.
         if(ignoreCase ? equalsIgnoreCase(v, value) : v.equals(value)) {
            return true;
         }
      }

      return false;
   }
}
