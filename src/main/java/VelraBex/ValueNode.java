/*
 * Immutable holder for one object of any type, returned exactly as given.
 */
package VelraBex;

public class ValueNode {
   private final Object data;

   public ValueNode(Object data) {
      this.data = data;
   }

   public Object getData() {
      return this.data;
   }
}
