/*
 * Lets a query node report whether it holds an aggregate.
 */
package VelraBex;

public interface ChildNode {
   boolean containsAggregate();
}
