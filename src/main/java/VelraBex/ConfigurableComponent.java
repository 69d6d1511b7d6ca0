/*
 * Base for keyed components. Subclasses create the settings, request and response objects and the
 * data, header and trailer buffers. Config texts read or write a case-insensitive property map
 * through validateConfigProperty.
 */
package VelraBex;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A component for one key, set up through "Name=Value" config texts.
 */
public abstract class ConfigurableComponent<S, Q, R> implements ProgressListener {
   protected final Object key;
   protected final Object keyPattern;
   protected final int kind;
   private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

   public ConfigurableComponent(Object key, Object keyPattern, int kind) {
      this.key = key;
      this.keyPattern = keyPattern;
      this.kind = kind;
   }

   protected abstract S createSettings();

   protected abstract Q createRequest();

   protected abstract R createResponse();

   protected abstract Vector getDataBuffer();

   protected abstract Vector getHeaderBuffer();

   protected abstract Vector getTrailerBuffer();

   // "Name=Value" sets the property, "Name" reads it; either returns its value.
   public String config(String text) throws ComponentException {
      return validateConfigProperty(new ConfigProperty(text));
   }

   protected String validateConfigProperty(ConfigProperty pair) throws ComponentException {
      // Only a text with '=' writes; Name= stores an empty string rather than removing the entry.
      if(pair.getValue() != null) {
         this.properties.put(pair.getName(), pair.getValue());
      }

      // Returns null for a name that was never set.
      return this.properties.get(pair.getName());
   }
}
