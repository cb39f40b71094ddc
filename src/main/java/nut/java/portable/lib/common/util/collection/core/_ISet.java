package nut.java.portable.lib.common.util.collection.core;

import java.util.function.IntFunction;

import nut.java.portable.lib.common.util.iterable._IIterable;

/** A set without duplicates. */
public interface _ISet<T> extends _IIterable<T> {

    boolean add(T value);

    boolean remove(Object value);

    /** {@code value} when the set contains it, else null. */
    T find(Object value);

    boolean contains(Object value);

    int size();

    T[] toArray(IntFunction<T[]> generator);
}
