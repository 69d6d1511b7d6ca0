/*
 * Base node type of a parsed statement. Nodes link upward through parent, so isInFilter answers by
 * walking that chain. resolveType gives BOOLEAN for a condition and STRING for anything else.
 */
package VelraBex;

/**
 * Base of every node of a parsed statement.
 */
public abstract class QueryNode implements ChildNode {
   protected QueryNode parent;

   public QueryNode getParent() {
      return this.parent;
   }

   // A condition, or any node under one, sits in the WHERE filter.
   public boolean isInFilter() {
      return this instanceof Condition || this.parent != null && this.parent.isInFilter();
   }

   public boolean isList() {
      return false;
   }

   @Override
   public boolean containsAggregate() {
      return false;
   }

   public NodeType resolveType(boolean flag) {
      return new NodeType(this instanceof Condition ? ValueType.BOOLEAN : ValueType.STRING);
   }
}
