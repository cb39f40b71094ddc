/*
 * Static byte-array helpers that compare and hash arrays by their contents through
 * java.util.Arrays, so two distinct arrays holding equal bytes compare equal and share a hash.
 */
package nut.java.portable.lib.common.util.array.handler;

import java.util.Arrays;

import nut.java.portable.lib.common.handler._Handler;

public abstract class _HandlerArray extends _Handler {

    protected _HandlerArray() {
    }

    public static boolean equals(final byte[] a, final byte[] b) {
        return Arrays.equals(a, b);
    }

    public static int hashCode(final byte[] a) {
        return Arrays.hashCode(a);
    }
}
