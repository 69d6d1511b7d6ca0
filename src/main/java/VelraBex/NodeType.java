/*
 * Holds an expression node's value type; ListType passes null here.
 */
package VelraBex;

public class NodeType {
   public final ValueType valueType;

   public NodeType(ValueType valueType) {
      this.valueType = valueType;
   }
}
