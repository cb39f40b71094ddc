package nut.java.portable.lib.common.util.collection.core;

import nut.java.portable.lib.common.util.iterable._IIterable;

/** A first-in first-out queue. */
public interface _IQueue<T> extends _IIterable<T> {

    /** Appends at the tail. */
    boolean add(T value);

    /** Removes and returns the head, null when empty. */
    T poll();

    /** The tail (the last added element), null when empty. */
    T last();

    int size();

    boolean isEmpty();

    default boolean nonEmpty() {
        return !this.isEmpty();
    }
}
