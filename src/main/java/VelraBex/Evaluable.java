/*
 * A value computed per cursor row, with its result type and whether it is deterministic.
 */
package VelraBex;

public interface Evaluable {
   Object evaluate(EvaluationContext context, RowCursor cursor) throws Exception;

   ResultType getResultType(EvaluationContext context) throws Exception;

   boolean isDeterministic() throws Exception;
}
