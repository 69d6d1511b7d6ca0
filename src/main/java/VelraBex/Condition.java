package VelraBex;

/**
 * A node of the WHERE clause.
 */
public interface Condition extends Evaluable {
}
