/*
 * Adds an int maximum, through Math.max, to the inherited compare.
 */
package nut.java.portable.lib.common.handler;

import nut.java.portable.lib.common.lite.outer.handler._L_HandlerInteger;

public abstract class _HandlerInteger extends _L_HandlerInteger {

    protected _HandlerInteger() {
    }

    public static int max(final int a, final int b) {
        return Math.max(a, b);
    }
}
