/*
 * Adapts a Java map entry to the library's entry type by delegating every call, so setValue
 * changes the backing entry and equality and hash follow it.
 */
package nut.java.portable.lib.common.util.entry.core;

import java.util.Map;

/** An {@link _IEntry} over a {@link Map.Entry}: {@code setValue} writes through. */
public final class EntryWrapper<K, V> implements _IEntry<K, V> {
    private final Map.Entry<K, V> inner;

    public EntryWrapper(final Map.Entry<K, V> inner) {
        this.inner = inner;
    }

    @Override
    public K getKey() {
        return this.inner.getKey();
    }

    @Override
    public V getValue() {
        return this.inner.getValue();
    }

    @Override
    public V setValue(final V value) {
        return this.inner.setValue(value);
    }

    @Override
    public boolean equals(final Object o) {
        // Equality is delegated to the wrapped entry, which under the Map.Entry contract compares
        // key and value.
        return this == o || this.inner.equals(o);
    }

    @Override
    public int hashCode() {
        return this.inner.hashCode();
    }
}
