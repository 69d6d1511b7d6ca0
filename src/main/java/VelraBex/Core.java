/*
 * Holds the shared empty byte array and a mutable FIPS switch.
 */
package VelraBex;

/**
 * Base of the library's components: shared constants and process-wide switches.
 */
public class Core {
   public static final byte[] EMPTY_BYTES = new byte[0];
   public static boolean fipsMode = false;
}
