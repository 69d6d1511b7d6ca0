/*
 * A Sequence that can expand its range items into one result per index. addItem and addPair mark
 * it as ranged, and addItem also tracks the largest range count. nextIterator, called first with
 * true and then with false, returns one sequence per index with each range replaced by its element
 * at that index, skipping indexes where a range is exhausted, and null when done. finalizeGroups
 * rejects groups whose key contains an exhausted range.
 */
package VelraBex;

class RangedSequence extends Sequence implements ItemSequence, GroupFinalizer {
	/**
	 * Largest count among added range items; iteration stops once currentIndex reaches it.
	 */
	private int maxIndex = 0;
	private int currentIndex = 0;

	private boolean hasRange;

	public RangedSequence(boolean materialized, String table, RowSource source,
			int[] keyIndexes, int[] valueIndexes) {
		super(table, source, materialized, keyIndexes, valueIndexes);
	}

	@Override
	public void addItem(SequenceItem item) {
		super.addItem(item);

		if (item instanceof RangeItem) {
			hasRange = true;
			int rangeIndex = ((RangeItem) item).getCount();

			if (maxIndex < rangeIndex)
				maxIndex = rangeIndex;
		}
	}

	@Override
	public void addPair(QueryExpression key, QueryExpression value) {
		super.addPair(key, value);
		// A range expression sets the flag but does not raise maxIndex, so without range items a
		// ranged sequence's nextIterator returns null at once.
		hasRange = hasRange || ((value instanceof RangeExpression));
	}

	@Override
	public boolean isRanged() {
		return hasRange;
	}

	@Override
	public boolean isSingle() {
		return false;
	}

	@Override
	public ItemSequence nextIterator(boolean first) {
		// An unranged sequence returns itself on the first call only.
		if (!isRanged())
			return first ? this : null;

		if (first)
			currentIndex = 0;

		if (currentIndex >= maxIndex)
			return null;

		// With at most one index, the sequence itself is returned rather than a resolved copy.
		boolean materialize = maxIndex > 1;

		RangedSequence target = materialize ? Sequence.create(getTable(), getSource(), isMaterialized(),
				getKeyIndexes(), getValueIndexes()) : this;

		// Advances through the indexes until one yields a result or the last one has passed.
		// Example: with maxIndex 3 and a range exhausted when read at index 1, the first call
		// returns the index 0 copy and the next call skips 1 and returns index 2.
		while (true) {
			RangedSequence nextResult = target;

			if (materialize)
				nextResult.clear();

			for (Object o : this) {
				SequenceItem resolved = (SequenceItem) o;

				if (o instanceof RangeItem) {
					RangeItem range = (RangeItem) o;
					resolved = range.getAt(currentIndex);

					// An exhausted range makes this index produce no result.
					if (range.isExhausted()) {
						nextResult = null;
						break;
					}
				}

				if (materialize)
					nextResult.addItem(resolved);
			}

			currentIndex++;

			if (currentIndex >= maxIndex || nextResult != null){
				return nextResult;
			}
		}
	}

	@Override
	public void finalizeGroups(GroupMap groupBy) {
		// A null grouping or an unranged sequence is left alone.
		if (groupBy == null || !isRanged())
			return;

		for (ItemSequence group : groupBy.groupKeys()) {
			for (Object component : group) {
				if ((component instanceof RangeItem) && ((RangeItem) component).isExhausted()) {
					groupBy.get(group).reject();
					break;
				}
			}
		}
	}
}
