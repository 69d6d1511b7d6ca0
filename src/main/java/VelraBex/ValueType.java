/*
 * Kinds a literal can have; SqlParser makes STRING, NUMBER and BOOLEAN, and SqlValue.nullValue
 * makes NULL.
 */
package VelraBex;

public enum ValueType {
   STRING, NUMBER, BOOLEAN, DATETIME, NULL
}
