/*
 * Immutable pair of a ValueType and the value's text, read through getters.
 */
package VelraBex;

public class TypedValue {
   private final ValueType type;
   private final String value;

   public TypedValue(ValueType type, String value) {
      this.type = type;
      this.value = value;
   }

   public ValueType getType() {
      return this.type;
   }

   public String getValue() {
      return this.value;
   }
}
