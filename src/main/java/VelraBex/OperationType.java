/*
 * Kind of statement; EXECUTE makes JdbcStatement load a procedure script.
 */
package VelraBex;

public enum OperationType {
   SELECT, EXECUTE
}
