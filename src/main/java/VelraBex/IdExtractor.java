/*
 * Takes the part of an identifier after its last colon.
 */
package VelraBex;

public class IdExtractor {
   /**
    * The last part of a URN, e.g. "1" for urn:li:organization:1; a bare id stays.
    */
   public static String extractId(String value) {
      // With no colon lastIndexOf gives -1, so the whole string comes back.
      return value.substring(value.lastIndexOf(':') + 1);
   }
}
