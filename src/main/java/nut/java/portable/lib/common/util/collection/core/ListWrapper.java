/*
 * Adapts a java.util.List to the library's _IList by forwarding each call to the wrapped list,
 * with find mapping to get and replace mapping to set. CollectionWrapper holds the list and
 * supplies add, size, iterator and toJava. Equality and hash come from the wrapped list, so two
 * wrappers over equal lists are equal.
 */
package nut.java.portable.lib.common.util.collection.core;

import java.util.List;

/** An {@link _IList} over a {@link List}. */
public final class ListWrapper<T> extends CollectionWrapper<T, List<T>> implements _IList<T> {

    public ListWrapper(final List<T> inner) {
        super(inner);
    }

    @Override
    public void add(final int index, final T value) {
        this.inner.add(index, value);
    }

    @Override
    public boolean addAll(final Iterable<? extends T> values) {
        // changed becomes true once any single add reports a change, so an empty values leaves it
        // false.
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
    public void clear() {
        this.inner.clear();
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof ListWrapper && this.inner.equals(((ListWrapper<?>) o).inner);
    }

    @Override
    public int hashCode() {
        return this.inner.hashCode();
    }
}
