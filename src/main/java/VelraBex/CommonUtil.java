/*
 * String helpers on top of StringUtil for Base64, charset conversion, defaults and error text.
 */
package VelraBex;

import java.nio.charset.Charset;
import java.util.Base64;

public class CommonUtil extends StringUtil {
   public static byte[] decodeBase64(String s) {
      // Throws IllegalArgumentException on text that is not plain Base64.
      return Base64.getDecoder().decode(s);
   }

   public static String encodeBase64(byte[] b) {
      return Base64.getEncoder().encodeToString(b);
   }

   public static byte[] getBytes(String s, String charset) {
      return s.getBytes(Charset.forName(charset));
   }

   public static String newString(byte[] b, String charset) {
      return new String(b, Charset.forName(charset));
   }

   public static String defaultIfEmpty(String s, String def) {
      return isEmpty(s) ? def : s;
   }

   public static String getErrorMessage(Exception e) {
      // Falls back to the class name, such as NullPointerException, when there is no message.
      return isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
   }
}
