package nut.java.portable.lib.common.util.entry.core;

import java.util.Map;
import java.util.Objects;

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
        return this == o || o instanceof Map.Entry && Objects.equals(this.getKey(), ((Map.Entry<?, ?>) o).getKey())
                && Objects.equals(this.getValue(), ((Map.Entry<?, ?>) o).getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getKey()) ^ Objects.hashCode(this.getValue());
    }

    @Override
    public String toString() {
        return this.getKey() + "=" + this.getValue();
    }
}
