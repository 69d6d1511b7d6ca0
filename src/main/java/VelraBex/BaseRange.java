/*
 * Holds the field and offset that subclass ranges use; both are fixed at construction.
 */
package VelraBex;

/**
 * A range on a field, shifted by an offset.
 */
public abstract class BaseRange {
   public static final String DEFAULT_FIELD = "date";
   protected final String field;
   protected final int offset;

   public BaseRange(String field, int offset) {
      this.field = field;
      this.offset = offset;
   }
}
