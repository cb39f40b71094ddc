package nut.java.portable.lib.common.util.iterator;

import java.util.ListIterator;

/** A {@link ListIterator} of the library. */
public interface _IListIterator<T> extends ListIterator<T> {
}
