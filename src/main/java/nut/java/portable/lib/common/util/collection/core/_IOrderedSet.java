package nut.java.portable.lib.common.util.collection.core;

/** A set iterated in insertion order. */
public interface _IOrderedSet<T> extends _ISet<T> {
}
