/*
 * One node of a response tree: an optional payload, a child fixed at construction and a link that
 * can be set later. Each has method reports whether its part is non-null.
 */
package VelraBex;

public class ResponseNode {
   private final Object payload;
   private final ResponseNode child;
   private NodeLink link;

   public ResponseNode(Object payload, ResponseNode child) {
      this.payload = payload;
      this.child = child;
   }

   public boolean hasPayload() {
      return this.payload != null;
   }

   public Object getPayload() {
      return this.payload;
   }

   public boolean hasChild() {
      return this.child != null;
   }

   public ResponseNode getChild() {
      return this.child;
   }

   public boolean hasLink() {
      return this.link != null;
   }

   public NodeLink getLink() {
      return this.link;
   }

   public void setLink(NodeLink link) {
      this.link = link;
   }
}
