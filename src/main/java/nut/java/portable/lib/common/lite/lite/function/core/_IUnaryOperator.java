/*
 * An _IFunction whose argument and result share the type T.
 */
package nut.java.portable.lib.common.lite.lite.function.core;

@FunctionalInterface
public interface _IUnaryOperator<T> extends _IFunction<T, T> {
}
