package nut.java.portable.lib.common.util.map.core;

import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.util.collection.core._ISet;
import nut.java.portable.lib.common.util.entry.core._IEntry;

/** A key/value map; equal to another map with equal mappings. */
public interface _IMap<K, V> {

    V put(K key, V value);

    /** The value of {@code key} (like {@code get}), null when absent. */
    V find(Object key);

    V remove(Object key);

    boolean containsKey(Object key);

    /** The value of {@code key}, computed and put by {@code function} when absent (atomic on synchronized maps). */
    V computeIfAbsent(K key, _IFunction<? super K, ? extends V> function);

    void clear();

    int size();

    /** A view of the mappings, in the map's iteration order. */
    _ISet<_IEntry<K, V>> entrySet();
}
