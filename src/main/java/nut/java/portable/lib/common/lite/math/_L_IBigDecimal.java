package nut.java.portable.lib.common.lite.math;

/** A decimal number of the library ({@code math.BigDecimal}). */
public interface _L_IBigDecimal {
}
