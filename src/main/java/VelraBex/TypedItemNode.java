/*
 * An ItemNode built only from a ValueNode, which it passes to the parent constructor.
 */
package VelraBex;

/**
 * An item whose value is a ValueNode.
 */
public class TypedItemNode extends ItemNode {
   public TypedItemNode(ValueNode value) {
      super(value);
   }
}
