/*
 * Immutable wrapper around java.math.BigDecimal, built from text, from a library BigInteger or
 * from a JDK value; equals and hashCode follow the inner value.
 */
package nut.java.portable.lib.common.math;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.lite.math._L_IBigDecimal;

/** Wraps a {@link java.math.BigDecimal}; equality is the JDK's (scale-sensitive). */
public class BigDecimal extends _Object implements _L_IBigDecimal {
    private final java.math.BigDecimal inner;

    public BigDecimal(final String s) {
        // Text that is not a decimal number, such as "1,5", throws NumberFormatException.
        this(new java.math.BigDecimal(s));
    }

    public BigDecimal(final BigInteger i) {
        this(new java.math.BigDecimal(i.toJava()));
    }

    public BigDecimal(final java.math.BigDecimal inner) {
        this.inner = inner;
    }

    /** The integer part (truncated). */
    public BigInteger toBigInteger() {
        // Truncates toward zero: 2.7 gives 2, and -2.7 gives -2.
        return new BigInteger(this.inner.toBigInteger());
    }

    @Override
    public boolean equals(final Object o) {
        // Only another wrapper can be equal; a raw java.math.BigDecimal never is.
        return this == o || o instanceof BigDecimal && this.inner.equals(((BigDecimal) o).inner);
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
