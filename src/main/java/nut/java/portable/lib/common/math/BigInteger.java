/*
 * Immutable wrapper around java.math.BigInteger; toJava hands back the inner value, which lets
 * BigDecimal build from it.
 */
package nut.java.portable.lib.common.math;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;

/** Wraps a {@link java.math.BigInteger}. */
public class BigInteger extends _Object implements _L_IBigInteger {
    private final java.math.BigInteger inner;

    public BigInteger(final String s) {
        // Text that is not an integer, such as "1.5", throws NumberFormatException.
        this(new java.math.BigInteger(s));
    }

    public BigInteger(final java.math.BigInteger inner) {
        this.inner = inner;
    }

    public java.math.BigInteger toJava() {
        return this.inner;
    }

    @Override
    public boolean equals(final Object o) {
        // Equal only to another wrapper with an equal inner value; hashCode uses that same value,
        // so the two agree.
        return this == o || o instanceof BigInteger && this.inner.equals(((BigInteger) o).inner);
    }

    @Override
    public int hashCode() {
        return this.inner.hashCode();
    }

    @Override
    public String toString() {
        return this.inner.toString();
    }
}
