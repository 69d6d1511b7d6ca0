/*
 * A Change recording one value replaced by another. Both are fixed at construction and read back
 * as given.
 */
package VelraBex;

public class ReplaceChange implements Change {
   private final Object oldValue;
   private final Object newValue;

   public ReplaceChange(Object oldValue, Object newValue) {
      this.oldValue = oldValue;
      this.newValue = newValue;
   }

   public Object getOld() {
      return this.oldValue;
   }

   public Object getNew() {
      return this.newValue;
   }
}
