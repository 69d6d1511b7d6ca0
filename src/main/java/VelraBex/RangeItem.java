/*
 * Keeps several values and hands the whole array to SequenceItem as its single value.
 */
package VelraBex;

/**
 * An item holding several values; getAt(i) gives the item for the i-th one.
 */
public class RangeItem extends SequenceItem {
   private final Object[] values;
   private boolean exhausted;

   public RangeItem(Object... values) {
      super(values);
      this.values = values;
   }

   public int getCount() {
      return this.values.length;
   }

   // Past the last value the range is exhausted and gives null.
   public SequenceItem getAt(int i) {
      // The flag reflects only the latest call: with three values, getAt(3) sets it and a later
      // getAt(0) clears it again.
      this.exhausted = i >= this.values.length;
      return this.exhausted ? null : new SequenceItem(this.values[i]);
   }

   public boolean isExhausted() {
      return this.exhausted;
   }
}
