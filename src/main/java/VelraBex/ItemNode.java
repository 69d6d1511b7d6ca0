/*
 * Wraps one value, fixed at construction.
 */
package VelraBex;

public class ItemNode {
   private final Object value;

   public ItemNode(Object value) {
      this.value = value;
   }

   public Object getValue() {
      return this.value;
   }
}
