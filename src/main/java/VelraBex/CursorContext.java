/*
 * Empty marker interface; it declares no members.
 */
package VelraBex;

public interface CursorContext {
}
