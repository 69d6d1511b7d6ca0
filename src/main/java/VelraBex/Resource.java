/*
 * A node of named values that can open child resources and read fields one at a time or by
 * pattern.
 */
package VelraBex;

import java.util.Vector;

public interface Resource {
   Resource createChild(String childResource, boolean allowPartialMatch);

   String getValue(String field, boolean queryCallbacks);

   Vector getValues(String pattern, boolean queryCallbacks);

   void setValue(String field, String value);
}
