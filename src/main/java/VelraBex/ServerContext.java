/*
 * Holds one Settings object with public string fields, created along with the context.
 */
package VelraBex;

public class ServerContext {
   public final Settings settings = new Settings();

   public static class Settings {
      public String serialNumber;
      public String appRoot;
      public String appBin;
   }
}
