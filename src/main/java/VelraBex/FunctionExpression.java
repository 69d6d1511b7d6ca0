/*
 * Stores a column or function reference with its table, name, optional alias and argument.
 */
package VelraBex;

/**
 * A column reference (no argument) or a call F(argument).
 */
public class FunctionExpression extends Expression {
   private final TableRef table;
   private final String name;
   private final String alias;
   private final Expression argument;

   public FunctionExpression(TableRef table, String name, Expression argument) {
      this(table, name, null, argument);
   }

   public FunctionExpression(TableRef table, String name, String alias, Expression argument) {
      this.table = table;
      this.name = name;
      this.alias = alias;
      this.argument = argument;
      if(argument != null) {
         // Points the argument back at this node, so a walk can climb from the argument to its
         // call.
         argument.parent = this;
      }
   }

   public TableRef getTable() {
      return this.table;
   }

   public String getName() {
      return this.name;
   }

   public String getAlias() {
      return this.alias;
   }

   public boolean hasAlias() {
      // Any non-null alias counts, the empty string included.
      return this.alias != null;
   }

   public Expression getArgument() {
      return this.argument;
   }
}
