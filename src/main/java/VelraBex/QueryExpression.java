package VelraBex;

/**
 * A key or value expression of a sequence pair.
 */
public class QueryExpression {
}
