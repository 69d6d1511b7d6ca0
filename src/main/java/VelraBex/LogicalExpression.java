/*
 * Evaluates an And or Or of two sub-expressions to a boolean and short-circuits. The constructor
 * makes itself the parent of both children, so the tree can be walked upward from a leaf. Both
 * children must also implement Evaluable, or the casts in evaluate and isDeterministic throw
 * ClassCastException.
 */
package VelraBex;

public class LogicalExpression extends Expression implements Condition {
   private final Expression left;
   private final LogicalOperator operator;
   private final Expression right;

   public LogicalExpression(Expression left, LogicalOperator operator, Expression right) {
      this.left = left;
      this.operator = operator;
      this.right = right;
      // Both sides must be non-null here, or setting parent throws NullPointerException.
      left.parent = this;
      right.parent = this;
   }

   public Expression getLeft() {
      return this.left;
   }

   public LogicalOperator getOperator() {
      return this.operator;
   }

   public Expression getRight() {
      return this.right;
   }

   // The right side is read only when the left does not decide.
   @Override
   public Object evaluate(EvaluationContext context, RowCursor cursor) throws Exception {
      boolean l = context.getConverter().toBoolean(((Evaluable)this.left).evaluate(context, cursor), false);
      // For Or, a true left side returns true; for And, a false left side returns false; in every
      // other case the right side decides.
      if(l == (this.operator == LogicalOperator.Or)) {
         return l;
      }

      return context.getConverter().toBoolean(((Evaluable)this.right).evaluate(context, cursor), false);
   }

   @Override
   public ResultType getResultType(EvaluationContext context) {
      return ResultType.BOOLEAN;
   }

   @Override
   public boolean isDeterministic() throws Exception {
      // Deterministic only when both sides are; a false left side skips checking the right.
      return ((Evaluable)this.left).isDeterministic() && ((Evaluable)this.right).isDeterministic();
   }
}
