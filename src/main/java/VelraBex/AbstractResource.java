/*
 * Base of resources; subclasses keep the resource's name in resourceName.
 */
package VelraBex;

public abstract class AbstractResource implements Resource {
   protected String resourceName;
}
