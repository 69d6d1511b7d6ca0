/*
 * Static helpers that convert between strings and bytes in US-ASCII or UTF-8, plus hex text and
 * array copies.
 */
package VelraBex;

import java.nio.charset.StandardCharsets;

public class ByteStrings {
   public static byte[] asciiBytes(String s) {
      // Characters outside ASCII become '?', as String.getBytes replaces them.
      return s.getBytes(StandardCharsets.US_ASCII);
   }

   public static String nonNull(String s) {
      return s == null ? "" : s;
   }

   public static byte[] toBytes(String s) {
      return s.getBytes(StandardCharsets.UTF_8);
   }

   public static String toHex(int value) {
      // Lowercase without leading zeros; -1 gives ffffffff.
      return Integer.toHexString(value);
   }

   public static byte[] duplicate(byte[] b) {
      return b.clone();
   }

   public static String decode(byte[] b, int offset, int len) {
      return new String(b, offset, len, StandardCharsets.UTF_8);
   }
}
