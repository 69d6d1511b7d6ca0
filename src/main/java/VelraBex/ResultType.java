/*
 * Result kinds; BOOLEAN is the only one.
 */
package VelraBex;

public enum ResultType {
   BOOLEAN
}
