/*
 * An iterable of SequenceItems that reports its kind and chains to the next sequence.
 */
package VelraBex;

public interface ItemSequence extends Iterable<SequenceItem> {
   boolean isRanged();

   boolean isSingle();

   // The next sequence to run (the first when first is true), or null when there is none.
   ItemSequence nextIterator(boolean first);
}
