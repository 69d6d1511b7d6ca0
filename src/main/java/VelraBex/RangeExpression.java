package VelraBex;

/**
 * A value expression that stands for a range of values.
 */
public class RangeExpression extends QueryExpression {
}
