/*
 * Tells whether an expression is a literal rather than a column or function.
 */
package VelraBex;

public class ExpressionChecks {
   public static boolean isLiteral(Expression expr) {
      return expr instanceof LiteralExpression;
   }
}
