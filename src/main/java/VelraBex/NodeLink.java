/*
 * Holds one ResponseNode, fixed when the link is built.
 */
package VelraBex;

public class NodeLink {
   private final ResponseNode target;

   public NodeLink(ResponseNode target) {
      this.target = target;
   }

   public ResponseNode getTarget() {
      return this.target;
   }
}
