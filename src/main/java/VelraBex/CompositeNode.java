/*
 * Expression node that holds an ordered list of child expressions, each linked back to it as
 * parent.
 */
package VelraBex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CompositeNode extends Expression {
   private final List<Expression> children = new ArrayList<>();

   public CompositeNode(String name, QueryNode parent, boolean list) {
      this.parent = parent;
   }

   public void add(Expression child) {
      child.parent = this;
      this.children.add(child);
   }

   public int size() {
      return this.children.size();
   }

   public Iterator<Expression> iterator() {
      return this.children.iterator();
   }

   public List<Expression> getChildren() {
      return this.children;
   }

   @Override
   public NodeType resolveType(boolean flag) {
      // With one child its type passes through; zero or several children make a list type.
      return this.size() == 1 ? this.children.get(0).resolveType(flag) : new ListType();
   }
}
