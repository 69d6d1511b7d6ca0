/*
 * The two connectives a LogicalExpression can join conditions with.
 */
package VelraBex;

public enum LogicalOperator {
   And, Or
}
