/*
 * Gives NodeType a null valueType for list nodes.
 */
package VelraBex;

// A list of values has no single value type.
public class ListType extends NodeType {
   public ListType() {
      super(null);
   }
}
