/*
 * Expression node that pairs a value expression with the table it belongs to; both are fixed at
 * construction.
 */
package VelraBex;

/**
 * A value bound to a table.
 */
public class ColumnValueNode extends Expression {
   private final TableRef table;
   private final Expression value;

   public ColumnValueNode(TableRef table, Expression value) {
      this.table = table;
      this.value = value;
   }

   public TableRef getTable() {
      return this.table;
   }

   public Expression getValue() {
      return this.value;
   }
}
