/*
 * Names the select-list and WHERE parts of a query.
 */
package VelraBex;

public enum QueryClause {
   COLUMNS, WHERE
}
