package nut.java.portable.lib.common.util.collection.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntFunction;

import nut.java.portable.lib.common.util.iterator._IListIterator;

/** An {@link _IDistinctList} (hence any set type) over a {@link Set}. */
public final class SetWrapper<T> implements _IDistinctList<T> {
    private final Set<T> inner;
    private final boolean identity;

    public SetWrapper(final Set<T> inner) {
        this(inner, false);
    }

    /** @param identity whether {@code inner} compares its elements by identity */
    public SetWrapper(final Set<T> inner, final boolean identity) {
        this.inner = inner;
        this.identity = identity;
    }

    /** The wrapped set. */
    public Set<T> toJava() {
        return this.inner;
    }

    @Override
    public boolean add(final T value) {
        return this.inner.add(value);
    }

    @Override
    public boolean remove(final Object value) {
        return this.inner.remove(value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T find(final Object value) {
        if (!this.inner.contains(value)) {
            return null;
        }
        if (!this.identity) {
            for (final T element : this.inner) {
                if (Objects.equals(element, value)) {
                    return element;
                }
            }
        }
        return (T) value;
    }

    @Override
    public boolean contains(final Object value) {
        return this.inner.contains(value);
    }

    @Override
    public void clear() {
        this.inner.clear();
    }

    @Override
    public int size() {
        return this.inner.size();
    }

    @Override
    public boolean isEmpty() {
        return this.inner.isEmpty();
    }

    @Override
    public T[] toArray(final IntFunction<T[]> generator) {
        return this.inner.toArray(generator);
    }

    @Override
    public Iterator<T> iterator() {
        return this.inner.iterator();
    }

    @Override
    public _IListIterator<T> listIterator() {
        return this.listIterator(0);
    }

    @Override
    public _IListIterator<T> listIterator(final int index) {
        return new SnapshotIterator<>(Collections.unmodifiableList(new ArrayList<>(this.inner)).listIterator(index));
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof SetWrapper && this.inner.equals(((SetWrapper<?>) o).inner);
    }

    @Override
    public int hashCode() {
        return this.inner.hashCode();
    }

    @Override
    public String toString() {
        return this.inner.toString();
    }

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
