/*
 * A Change recording one removed value, given at construction.
 */
package VelraBex;

public class RemoveChange implements Change {
   private final Object removed;

   public RemoveChange(Object removed) {
      this.removed = removed;
   }

   public Object getRemoved() {
      return this.removed;
   }
}
