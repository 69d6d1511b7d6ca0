/*
 * Change that records one added object, fixed at construction and read back.
 */
package VelraBex;

public class AddChange implements Change {
   private final Object added;

   public AddChange(Object added) {
      this.added = added;
   }

   public Object getAdded() {
      return this.added;
   }
}
