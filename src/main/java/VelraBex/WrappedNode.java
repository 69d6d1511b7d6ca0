/*
 * Immutable pair of any payload and a ResponseNode, both fixed at construction and read through
 * getters.
 */
package VelraBex;

/**
 * A payload wrapped together with the node that follows it.
 */
public class WrappedNode {
   private final Object first;
   private final ResponseNode second;

   public WrappedNode(Object first, ResponseNode second) {
      this.first = first;
      this.second = second;
   }

   public Object getFirst() {
      return this.first;
   }

   public ResponseNode getSecond() {
      return this.second;
   }
}
