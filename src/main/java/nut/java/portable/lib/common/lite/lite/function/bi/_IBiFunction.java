/*
 * Two-argument function whose single method is exec.
 */
package nut.java.portable.lib.common.lite.lite.function.bi;

@FunctionalInterface
public interface _IBiFunction<T, U, R> {
    R exec(T t, U u);
}
