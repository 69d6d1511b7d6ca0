/*
 * Copies one attribute of a query parameter into a table keyed by the parameter's name.
 */
package VelraBex;

import java.util.Hashtable;

public class ParameterMapper {
   // Puts the parameter's value of the attribute under the parameter's name, when it has one.
   public static void collect(QueryParameter parameter, Hashtable target, String attribute) {
      String value = parameter.getAttribute(attribute);
      if(!StringUtil.isEmpty(value)) {
         // Hashtable.put throws NullPointerException if the parameter's name is null.
         target.put(parameter.name, value);
      }
   }
}
