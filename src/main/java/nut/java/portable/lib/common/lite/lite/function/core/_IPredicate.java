/*
 * A functional test on one value, answered by exec.
 */
package nut.java.portable.lib.common.lite.lite.function.core;

@FunctionalInterface
public interface _IPredicate<T> {
    boolean exec(T t);
}
