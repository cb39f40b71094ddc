/*
 * Adapts a java.util.Map to _IMap by forwarding each call to the wrapped map, with find mapping to
 * get. entrySet builds a live view: each iteration streams the map's current entries and wraps
 * each one in an EntryWrapper, and its size reads the map's size. Equality and hash come from the
 * wrapped maps.
 */
package nut.java.portable.lib.common.util.map.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.util.collection.core.SetWrapper;
import nut.java.portable.lib.common.util.collection.core._ISet;
import nut.java.portable.lib.common.util.entry.core.EntryWrapper;
import nut.java.portable.lib.common.util.entry.core._IEntry;

/** An {@link _IMap} over a {@link Map}. */
public final class MapWrapper<K, V> implements _IMap<K, V> {
    private final Map<K, V> inner;

    public MapWrapper(final Map<K, V> inner) {
        this.inner = inner;
    }

    /** The wrapped map. */
    public Map<K, V> toJava() {
        return this.inner;
    }

    @Override
    public V put(final K key, final V value) {
        return this.inner.put(key, value);
    }

    @Override
    public V find(final Object key) {
        return this.inner.get(key);
    }

    @Override
    public V remove(final Object key) {
        return this.inner.remove(key);
    }

    @Override
    public boolean containsKey(final Object key) {
        return this.inner.containsKey(key);
    }

    @Override
    public V computeIfAbsent(final K key, final _IFunction<? super K, ? extends V> function) {
        // function::exec turns the library function into a java.util.function.Function; the
        // wrapped map decides whether the call is atomic, and a null result stores nothing.
        return this.inner.computeIfAbsent(key, function::exec);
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
    public _ISet<_IEntry<K, V>> entrySet() {
        final java.util.Set<Map.Entry<K, V>> entries = this.inner.entrySet();
        // AbstractSet derives contains and the other reads from this iterator; add is unsupported,
        // and removing a present element fails because the stream iterator cannot remove.
        return new SetWrapper<>(new AbstractSet<_IEntry<K, V>>() {
            @Override
            public Iterator<_IEntry<K, V>> iterator() {
                // A fresh stream on each call, so every iteration sees the map as it is at that
                // moment.
                return entries.stream().<_IEntry<K, V>>map(EntryWrapper::new).iterator();
            }

            @Override
            public int size() {
                return entries.size();
            }
        });
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || o instanceof MapWrapper && this.inner.equals(((MapWrapper<?, ?>) o).inner);
    }

    @Override
    public int hashCode() {
        return this.inner.hashCode();
    }
}
