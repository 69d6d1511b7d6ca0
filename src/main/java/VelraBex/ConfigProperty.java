/*
 * Parses a setting text once into a name and an optional value.
 */
package VelraBex;

/**
 * One "Name=Value" config text; with no '=' it names a property and its value is null.
 */
public class ConfigProperty {
   private final String name;
   private final String value;

   public ConfigProperty(String text) {
      int i = text.indexOf('=');
      // Splits at the first '=' and trims only the name, so 'a = b' keeps the value ' b'.
      this.name = (i < 0 ? text : text.substring(0, i)).trim();
      this.value = i < 0 ? null : text.substring(i + 1);
   }

   public String getName() {
      return this.name;
   }

   public String getValue() {
      return this.value;
   }

   public boolean isNamed(String name) {
      return this.name.equalsIgnoreCase(name);
   }
}
