/*
 * Subclasses override visitElement or visitCondition to substitute parts of a SELECT. rewrite
 * walks the select list, then the WHERE tree, and builds a new SelectStatement with the same
 * operation type and tables. The clause field tells the hooks which part is being visited, and
 * tables is set before any hook runs.
 */
package VelraBex;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds a statement from what visitElement gives for each select-list item and visitCondition
 * for each WHERE node (children first). Both give their argument back unless overridden.
 */
public abstract class ExpressionRewriter {
   protected QueryClause clause;
   protected TableList tables;

   public SelectStatement rewrite(SelectStatement statement) throws SQLException {
      try {
         this.tables = statement.getTables();
         this.clause = QueryClause.COLUMNS;
         List<Expression> columns = new ArrayList<>();
         for(Expression column : statement.getColumns()) {
            // The cast needs each visitElement result for a column to be an Expression, or a
            // ClassCastException is wrapped below.
            columns.add((Expression)this.visitElement(column));
         }

         this.clause = QueryClause.WHERE;
         Expression where = statement.getWhereClause();
         // A null WHERE stays null and never reaches visitCondition.
         return new SelectStatement(statement.getOperationType(), columns, this.tables, where == null ? null : this.visitWhere(where));
      } catch (SQLException e) {
         throw e;
      } catch (Exception e) {
         // Other exceptions from the hooks are wrapped, keeping their message and cause.
         throw new SQLException(e.getMessage(), e);
      }
   }

   // A NegatedPredicate is visited as a whole.
   private Expression visitWhere(Expression node) throws Exception {
      if(node instanceof LogicalExpression) {
         LogicalExpression logical = (LogicalExpression)node;
         Expression left = this.visitWhere(logical.getLeft());
         Expression right = this.visitWhere(logical.getRight());
         // The LogicalExpression is rebuilt only when a side changed, so an untouched tree keeps
         // its original nodes by identity.
         if(left != logical.getLeft() || right != logical.getRight()) {
            node = new LogicalExpression(left, logical.getOperator(), right);
         }
      }

      // Nodes that are not Conditions come back unchanged.
      return node instanceof Condition ? (Expression)this.visitCondition((Condition)node) : node;
   }

   protected QueryElement visitElement(QueryElement element) throws Exception {
      return element;
   }

   protected Condition visitCondition(Condition condition) throws Exception {
      return condition;
   }
}
