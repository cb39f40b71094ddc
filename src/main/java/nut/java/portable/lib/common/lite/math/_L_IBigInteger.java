package nut.java.portable.lib.common.lite.math;

/** An integer number of the library ({@code math.BigInteger}). */
public interface _L_IBigInteger {
}
