/*
 * Holds string settings keyed without regard to case, filled from a map or one at a time.
 */
package VelraBex;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named settings read case-insensitively: the connection's properties or a script's info attributes.
 */
public class ConnectionProperties {
   private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

   public ConnectionProperties() {
   }

   public ConnectionProperties(Map<?, ?> props) {
      for(Map.Entry<?, ?> e : props.entrySet()) {
         // String.valueOf turns a null key or value into the text null.
         this.setProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
      }
   }

   public String getProperty(String name) {
      return this.properties.get(name);
   }

   public void setProperty(String name, String value) {
      this.properties.put(name, value);
   }

   public String[] getNames() {
      // Names come back in case-insensitive sorted order; names that differ only in case share one
      // entry.
      return this.properties.keySet().toArray(new String[0]);
   }

   // Property Locale, a language tag such as de-DE; en-US when absent.
   public Locale getLocale() {
      // An unrecognized tag still yields a Locale rather than failing.
      return Locale.forLanguageTag(StringUtil.isEmpty(this.getProperty("Locale")) ? "en-US" : this.getProperty("Locale"));
   }
}
