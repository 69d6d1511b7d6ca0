/*
 * Collects the items of one table key along with key/value expression pairs. The table name, row
 * source, materialized flag and key and value indexes are fixed at construction. Iteration walks
 * the items only, and clear empties the items and pairs but keeps everything else.
 */
package VelraBex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The items of one key of a table, read from a source, with key/value pairs and the indexes of
 * the key and value columns.
 */
public class Sequence implements Iterable<SequenceItem> {
   private final List<SequenceItem> items = new ArrayList<>();
   private final List<QueryExpression[]> pairs = new ArrayList<>();
   private final String table;
   private final RowSource source;
   private final boolean materialized;
   private final int[] keyIndexes;
   private final int[] valueIndexes;

   public Sequence(String table, RowSource source, boolean materialized, int[] keyIndexes, int[] valueIndexes) {
      this.table = table;
      this.source = source;
      this.materialized = materialized;
      this.keyIndexes = keyIndexes;
      this.valueIndexes = valueIndexes;
   }

   public static RangedSequence create(String table, RowSource source, boolean materialized, int[] keyIndexes, int[] valueIndexes) {
      // Returns a RangedSequence, whose constructor takes materialized before table and source.
      return new RangedSequence(materialized, table, source, keyIndexes, valueIndexes);
   }

   public void addItem(SequenceItem item) {
      this.items.add(item);
   }

   public void addPair(QueryExpression key, QueryExpression value) {
      // Stored as a two-element array, with the key at 0 and the value at 1.
      this.pairs.add(new QueryExpression[] {key, value});
   }

   public void clear() {
      this.items.clear();
      this.pairs.clear();
   }

   @Override
   public Iterator<SequenceItem> iterator() {
      return this.items.iterator();
   }

   public String getTable() {
      return this.table;
   }

   public RowSource getSource() {
      return this.source;
   }

   public boolean isMaterialized() {
      return this.materialized;
   }

   public int[] getKeyIndexes() {
      // The array itself is returned, so changes a caller makes show in this sequence.
      return this.keyIndexes;
   }

   public int[] getValueIndexes() {
      return this.valueIndexes;
   }
}
