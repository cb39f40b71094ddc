/*
 * Adapts a java.util.Set to _IDistinctList: membership calls forward to the set, while indexed
 * traversal comes from listIterator, which copies the current elements into a new ArrayList and
 * iterates over that copy. The iterator's order is the wrapped set's iteration order, which is
 * insertion order for a LinkedHashSet. The copy is wrapped unmodifiable, so remove, set and add on
 * the iterator throw UnsupportedOperationException, and an iterator already made does not see
 * later changes to the set.
 */
package nut.java.portable.lib.common.util.collection.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.Set;
import java.util.function.IntFunction;

import nut.java.portable.lib.common.util.iterator._IListIterator;

/** An {@link _IDistinctList} (hence any set type) over a {@link Set}. */
public final class SetWrapper<T> extends CollectionWrapper<T, Set<T>> implements _IDistinctList<T> {

    public SetWrapper(final Set<T> inner) {
        super(inner);
    }

    @Override
    public boolean remove(final Object value) {
        return this.inner.remove(value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T find(final Object value) {
        // Returns the argument itself rather than the stored element, cast unchecked; for a set
        // that compares by equals this can be an equal but distinct object. It returns null when
        // the set does not contain the value.
        return this.inner.contains(value) ? (T) value : null;
    }

    @Override
    public boolean contains(final Object value) {
        return this.inner.contains(value);
    }

    @Override
    public T[] toArray(final IntFunction<T[]> generator) {
        return this.inner.toArray(generator);
    }

    @Override
    public _IListIterator<T> listIterator() {
        return this.listIterator(0);
    }

    @Override
    public _IListIterator<T> listIterator(final int index) {
        // The index must lie in 0..size or ArrayList throws IndexOutOfBoundsException; for
        // example, a three-element set accepts 0 to 3, and 3 starts past the last element.
        return new SnapshotIterator<>(Collections.unmodifiableList(new ArrayList<>(this.inner)).listIterator(index));
    }

    /**
     * Forwards every ListIterator call to the iterator over the read-only copy, adapting it to
     * _IListIterator.
     */
    private static final class SnapshotIterator<T> implements _IListIterator<T> {
        private final ListIterator<T> inner;

        SnapshotIterator(final ListIterator<T> inner) {
            this.inner = inner;
        }

        @Override
        public boolean hasNext() {
            return this.inner.hasNext();
        }

        @Override
        public T next() {
            return this.inner.next();
        }

        @Override
        public boolean hasPrevious() {
            return this.inner.hasPrevious();
        }

        @Override
        public T previous() {
            return this.inner.previous();
        }

        @Override
        public int nextIndex() {
            return this.inner.nextIndex();
        }

        @Override
        public int previousIndex() {
            return this.inner.previousIndex();
        }

        @Override
        public void remove() {
            this.inner.remove();
        }

        @Override
        public void set(final T value) {
            this.inner.set(value);
        }

        @Override
        public void add(final T value) {
            this.inner.add(value);
        }
    }
}
