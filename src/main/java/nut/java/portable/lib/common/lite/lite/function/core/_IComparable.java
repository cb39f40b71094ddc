package nut.java.portable.lib.common.lite.lite.function.core;

/** A {@link Comparable}, so that {@code TreeMap} natural ordering works. */
public interface _IComparable<T> extends Comparable<T> {
}
