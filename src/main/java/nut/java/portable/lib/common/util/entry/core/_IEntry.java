package nut.java.portable.lib.common.util.entry.core;

import java.util.Map;

/** A key/value pair; {@link #key()} reads {@link #getKey()}. */
public interface _IEntry<K, V> extends Map.Entry<K, V> {

    default K key() {
        return this.getKey();
    }
}
