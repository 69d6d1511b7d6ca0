/*
 * Static helpers for UTF-8 conversion, hex output, truncated SHA-256, null-tolerant string tests
 * and lenient parsing. TextUtil and TextChecks inherit them.
 */
package VelraBex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Null-safe text helpers shared by the driver.
 */
public class StringUtil {
   public static byte[] toBytes(String s) {
      return s.getBytes(StandardCharsets.UTF_8);
   }

   public static String bytesToString(byte[] b) {
      return new String(b, StandardCharsets.UTF_8);
   }

   public static String toHex(byte[] b) {
      StringBuilder sb = new StringBuilder();
      for(byte x : b) {
         // Masking with 0xFF keeps negative bytes to two digits, so -1 prints as ff.
         sb.append(String.format("%02x", x & 0xFF));
      }

      return sb.toString();
   }

   // SHA-256 of data, cut to its first len bytes.
   public static byte[] digest(int len, byte[] data) {
      try {
         byte[] d = MessageDigest.getInstance("SHA-256").digest(data);
         // len above 32 still gives all 32 bytes and len 8 gives the first 8; a negative len makes
         // Arrays.copyOf throw.
         return Arrays.copyOf(d, Math.min(len, d.length));
      } catch (NoSuchAlgorithmException e) {
         // Wrapped in an unchecked exception so that callers need no throws clause.
         throw new IllegalStateException(e);
      }
   }

   public static boolean isEmpty(String s) {
      return s == null || s.length() == 0;
   }

   public static boolean isNullOrEmpty(String s) {
      return isEmpty(s);
   }

   public static boolean equalsIgnoreCase(String a, String b) {
      return a == null ? b == null : a.equalsIgnoreCase(b);
   }

   public static boolean toBoolean(String s, boolean def) {
      // Only null or empty gives def; any text other than true, in any case, is false.
      return isEmpty(s) ? def : s.equalsIgnoreCase("true");
   }

   // A List is joined with ",".
   public static String toText(Object o) {
      if(o == null) {
         return "";
      } else if(o instanceof List) {
         StringBuilder sb = new StringBuilder();
         for(Object item : (List)o) {
            // Items are appended with their string form, so [a, null, b] gives a,null,b.
            sb.append(sb.length() == 0 ? "" : ",").append(item);
         }

         return sb.toString();
      }

      return o.toString();
   }

   public static String urlEncode(String s) {
      // Uses form encoding, so a space becomes +.
      return URLEncoder.encode(s, StandardCharsets.UTF_8);
   }

   public static int toInt(String s, int def) {
      try {
         // Surrounding spaces are trimmed first. Null, non-numeric text and values outside int's
         // range all fall back to def.
         return Integer.parseInt(s.trim());
      } catch (Exception e) {
         return def;
      }
   }
}
