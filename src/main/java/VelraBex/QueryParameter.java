/*
 * Holds one script input: a public name and value, plus attributes copied from the script. The
 * attributes sit in a case-insensitive map, so "Default" and "default" read the same entry.
 */
package VelraBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * A named value given to a query, with the attributes its script declares for it.
 */
public class QueryParameter {
   public String name;
   public String value;
   private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

   public QueryParameter(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public String getAttribute(String name) {
      return this.attributes.get(name);
   }

   public void setAttribute(String name, String value) {
      this.attributes.put(name, value);
   }
}
