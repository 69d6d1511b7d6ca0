/*
 * Operators a comparison node can apply, including list membership.
 */
package VelraBex;

public enum ComparisonOperator {
   EQUAL, BIGGER, SMALLER, BIGGER_EQUAL, SMALLER_EQUAL, IN
}
