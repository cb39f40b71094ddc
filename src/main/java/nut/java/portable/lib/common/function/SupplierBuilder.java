/*
 * Static factory of constant suppliers; the lambda captures the value, so each exec returns that
 * same reference.
 */
package nut.java.portable.lib.common.function;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;

public final class SupplierBuilder extends _Helper {

    private SupplierBuilder() {
    }

    /** A supplier that always returns {@code value}. */
    public static <T> _ISupplier<T> identity(final T value) {
        return () -> value;
    }
}
