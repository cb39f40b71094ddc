package nut.java.portable.lib.common.util.collection.core;

import java.util.Iterator;
import java.util.List;
import java.util.function.IntFunction;

/** An {@link _IList} over a {@link List}. */
public final class ListWrapper<T> implements _IList<T> {
    private final List<T> inner;

    public ListWrapper(final List<T> inner) {
        this.inner = inner;
    }

    /** The wrapped list. */
    public List<T> toJava() {
        return this.inner;
    }

    @Override
    public boolean add(final T value) {
        return this.inner.add(value);
    }

    @Override
    public void add(final int index, final T value) {
        this.inner.add(index, value);
    }

    @Override
    public boolean addAll(final Iterable<? extends T> values) {
        boolean changed = false;
        for (final T value : values) {
            changed |= this.inner.add(value);
        }
        return changed;
    }

    @Override
    public T find(final int index) {
        return this.inner.get(index);
    }

    @Override
    public T remove(final int index) {
        return this.inner.remove(index);
    }

    @Override
    public T replace(final int index, final T value) {
        return this.inner.set(index, value);
    }

    @Override
    public int indexOf(final Object value) {
        return this.inner.indexOf(value);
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
    public boolean equals(final Object o) {
        return this == o || o instanceof ListWrapper && this.inner.equals(((ListWrapper<?>) o).inner);
    }

    @Override
    public int hashCode() {
        return this.inner.hashCode();
    }

    @Override
    public String toString() {
        return this.inner.toString();
    }
}
