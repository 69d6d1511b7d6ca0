/*
 * Wraps a predicate and returns its logical negation as a Boolean; the result is deterministic
 * exactly when the wrapped predicate is.
 */
package VelraBex;

final class NegatedPredicate extends BooleanFunction {
   private final Evaluable predicate;

   public NegatedPredicate(Evaluable predicate) {
      this.predicate = predicate;
   }

   @Override
   public Object evaluate(EvaluationContext context, RowCursor cursor) throws Exception {
      Object result = this.predicate.evaluate(context, cursor);
      // A null result yields FALSE rather than TRUE. Any other result is converted to boolean,
      // with false as the fallback, and then inverted.
      return result == null?Boolean.FALSE:Boolean.valueOf(!context.getConverter().toBoolean(result, false));
   }

   @Override
   public ResultType getResultType(EvaluationContext context) throws Exception {
      return ResultType.BOOLEAN;
   }

   @Override
   public boolean isDeterministic() throws Exception {
      return this.predicate.isDeterministic();
   }
}
