/*
 * Base for functions that evaluate to a truth value inside conditions.
 */
package VelraBex;

public abstract class BooleanFunction extends Expression implements Evaluable, Condition {
}
