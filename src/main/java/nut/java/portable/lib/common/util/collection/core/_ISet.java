package nut.java.portable.lib.common.util.collection.core;

import java.util.function.IntFunction;

import nut.java.portable.lib.common.util.iterable._IIterable;

/** A set without duplicates. */
public interface _ISet<T> extends _IIterable<T> {

    boolean add(T value);

    boolean remove(Object value);

    /** The stored element equal to {@code value}, or null. */
    T find(Object value);

    boolean contains(Object value);

    void clear();

    int size();

    boolean isEmpty();

    default boolean nonEmpty() {
        return !this.isEmpty();
    }

    T[] toArray(IntFunction<T[]> generator);
}
