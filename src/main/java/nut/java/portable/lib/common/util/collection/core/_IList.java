package nut.java.portable.lib.common.util.collection.core;

import nut.java.portable.lib.common.util.iterable._IIterable;

/** An indexed list; equal to another list with equal elements in the same order. */
public interface _IList<T> extends _IIterable<T> {

    boolean add(T value);

    void add(int index, T value);

    /** Appends every element of {@code values}. */
    boolean addAll(Iterable<? extends T> values);

    /** The element at {@code index} (like {@code get}). */
    T find(int index);

    /** Removes and returns the element at {@code index}. */
    T remove(int index);

    /** Replaces the element at {@code index} (like {@code set}) and returns the previous one. */
    T replace(int index, T value);

    void clear();

    int size();
}
