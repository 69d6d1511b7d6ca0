/*
 * Wraps one value, which may itself be an array, as RangeItem passes.
 */
package VelraBex;

public class SequenceItem {
   private final Object value;

   public SequenceItem(Object value) {
      this.value = value;
   }

   public Object getValue() {
      return this.value;
   }
}
