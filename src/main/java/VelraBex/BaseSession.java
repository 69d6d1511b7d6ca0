package VelraBex;

/**
 * The base of the session types.
 */
public abstract class BaseSession {
}
