/*
 * Holds the target items of an IN expression as a composite query node. getValuesFor extracts the
 * bound value of each item when all items belong to one table alias. isInFilter defers to the root
 * of the node tree, and resolveType reports a list type when there is more than one item.
 */
package VelraBex;

import java.util.Iterator;

class InListExpression extends CompositeNode {
   public InListExpression(QueryNode parent) {
      super("IN(targets)", parent, true);
   }

   // Returns null unless every item is a value bound to the given table.
   public Expression[] getValuesFor(TableRef columnWithTable) {
      // The array is sized to every item up front but is returned only when the loop finishes; the
      // first mismatch returns null, so a partly filled array never escapes.
      Expression[] values = new Expression[this.size()];
      int index = 0;

      Iterator<Expression> columns = this.iterator();

      while(columns.hasNext()) {
         ExpressionNode expr = columns.next();
         // Items are matched on table alias through IdentifierUtil.equalsIdentifier, not on table
         // name.
         if(!(expr instanceof ColumnValueNode) || !IdentifierUtil.equalsIdentifier(((ColumnValueNode)expr).getTable().getAlias(), columnWithTable.getAlias())) {
            return null;
         }

         values[index++] = ((ColumnValueNode)expr).getValue();
      }

      return values;
   }

   @Override
   public boolean isList() {
      return true;
   }

   @Override
   public boolean isInFilter() {
      QueryNode root;
      // The empty loop climbs parent links to the topmost node; a node with no parent is its own
      // root and reports false.
      for(root = this; root.getParent() != null; root = root.getParent()) {
      }

      return root != this && root.isInFilter();
   }

   @Override
   public boolean containsAggregate() {
      Iterator<Expression> children = this.getChildren().iterator();

      ChildNode item;
      // Stops at the first child that contains an aggregate; an empty child list returns false.
      do {
         if(!children.hasNext()) {
            return false;
         }

         item = children.next();
      } while(!item.containsAggregate());

      return true;
   }

   @Override
   public NodeType resolveType(boolean flag) {
      // Two or more items give a ListType; a single item, or none, takes the type from the base
      // class.
      return this.size() > 1?new ListType():super.resolveType(flag);
   }
}
