/*
 * Base type for parsed SQL expressions, each a query node that also serves as a query element.
 */
package VelraBex;

public abstract class Expression extends ExpressionNode implements QueryElement {
}
