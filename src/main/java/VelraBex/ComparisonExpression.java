/*
 * Condition node that compares two expressions with one operator, evaluated against a row cursor.
 * evaluate asks the EvaluationContext which sides were sent and how two values compare. It uses
 * the parent links set in the constructor to find an enclosing NOT.
 */
package VelraBex;

public class ComparisonExpression extends Expression implements Condition {
   private final Expression left;
   private final ComparisonOperator operator;
   private final String qualifier;
   private final Expression right;

   public ComparisonExpression(Expression left, ComparisonOperator operator, String qualifier, Expression right) {
      this.left = left;
      this.operator = operator;
      this.qualifier = qualifier;
      this.right = right;
      // The parent links let isNegated walk upward from this node.
      left.parent = this;
      right.parent = this;
   }

   public Expression getLeft() {
      return this.left;
   }

   public ComparisonOperator getOperator() {
      return this.operator;
   }

   public String getQualifier() {
      return this.qualifier;
   }

   public Expression getRight() {
      return this.right;
   }

   /**
    * A comparison on a column the request already sent holds; under NOT nothing is sent, so it is
    * applied to the rows. A null on either side gives null, which reads as false, also under NOT.
    */
   @Override
   public Object evaluate(EvaluationContext context, RowCursor cursor) throws Exception {
      if((context.isSent(this.left) || context.isSent(this.right)) && !this.isNegated()) {
         return Boolean.TRUE;
      }

      Object value = context.valueOf(this.left, cursor);
      // IN scans the right-hand list and stops at the first item that compares equal. A null left
      // value skips this branch and yields null below.
      if(this.operator == ComparisonOperator.IN && value != null) {
         for(Expression item : ((CompositeNode)this.right).getChildren()) {
            Integer c = context.compare(value, context.valueOf(item, cursor));
            if(c != null && c == 0) {
               return Boolean.TRUE;
            }
         }

         return Boolean.FALSE;
      }

      Integer c = value == null ? null : context.compare(value, context.valueOf(this.right, cursor));
      // A null from compare, meaning the values are not comparable, becomes null; for example
      // BIGGER with c = 3 gives true.
      return c == null ? null : switch(this.operator) {
         case EQUAL -> c == 0;
         case BIGGER -> c > 0;
         case SMALLER -> c < 0;
         case BIGGER_EQUAL -> c >= 0;
         // Covers SMALLER_EQUAL.
         default -> c <= 0;
      };
   }

   private boolean isNegated() {
      // Checks every ancestor, not only the direct parent.
      for(QueryNode node = this.parent; node != null; node = node.getParent()) {
         if(node instanceof NegatedPredicate) {
            return true;
         }
      }

      return false;
   }

   @Override
   public ResultType getResultType(EvaluationContext context) {
      return ResultType.BOOLEAN;
   }

   @Override
   public boolean isDeterministic() {
      return true;
   }
}
