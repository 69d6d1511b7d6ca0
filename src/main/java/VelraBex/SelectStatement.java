/*
 * Holds a parsed statement's operation, select list, tables and WHERE expression in final fields.
 * ScriptRunner reads the table name and WHERE clause to find the script and its inputs.
 */
package VelraBex;

import java.util.List;

/**
 * A parsed statement: a SELECT on one table, or an EXEC of a procedure whose WHERE holds the
 * inputs.
 */
public class SelectStatement {
   private final OperationType operation;
   private final List<Expression> columns;
   private final TableList tables;
   private final Expression where;

   public SelectStatement(OperationType operation, List<Expression> columns, TableList tables, Expression where) {
      this.operation = operation;
      this.columns = columns;
      this.tables = tables;
      this.where = where;
   }

   public OperationType getOperationType() {
      return this.operation;
   }

   // The select list; "*" is a column named *.
   public List<Expression> getColumns() {
      return this.columns;
   }

   public TableRef getTable() {
      // Only the first table counts; an empty table list makes this throw.
      return this.tables.getTables().get(0);
   }

   public String getTableName() {
      return this.getTable().getName();
   }

   public TableList getTables() {
      return this.tables;
   }

   public Expression getWhereClause() {
      // A null WHERE matches no branch of ScriptRunner.collectInputs, so no inputs are given.
      return this.where;
   }
}
