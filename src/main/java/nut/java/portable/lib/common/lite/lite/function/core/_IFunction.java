/*
 * One-argument function with exec as its single lambda method.
 */
package nut.java.portable.lib.common.lite.lite.function.core;

@FunctionalInterface
public interface _IFunction<T, R> {
    R exec(T t);
}
