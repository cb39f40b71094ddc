/*
 * A functional source of values; _HandlerException calls exec to build each exception.
 */
package nut.java.portable.lib.common.lite.lite.function.core;

@FunctionalInterface
public interface _ISupplier<T> {
    T exec();
}
