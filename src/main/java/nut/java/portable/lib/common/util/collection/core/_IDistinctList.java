package nut.java.portable.lib.common.util.collection.core;

import nut.java.portable.lib.common.util.iterator._IListIterator;

/** An ordered set also read by index; {@code add} returns false for an element already present. */
public interface _IDistinctList<T> extends _IOrderedSet<T> {

    /** A read-only iterator over a snapshot of the elements. */
    _IListIterator<T> listIterator();

    /** A read-only iterator over a snapshot of the elements, starting at {@code index}. */
    _IListIterator<T> listIterator(int index);
}
