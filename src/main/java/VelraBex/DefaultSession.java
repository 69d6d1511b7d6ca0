/*
 * Concrete session type that adds nothing to the inherited BaseSession behaviour.
 */
package VelraBex;

class DefaultSession extends BaseSession {
}
