/*
 * Abstract QueryNode subtype from which the SQL expression classes derive.
 */
package VelraBex;

public abstract class ExpressionNode extends QueryNode {
}
