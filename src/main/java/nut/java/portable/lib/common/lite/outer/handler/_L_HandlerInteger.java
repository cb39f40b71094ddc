/*
 * Static int comparison through Integer.compare, which cannot overflow as subtraction can.
 */
package nut.java.portable.lib.common.lite.outer.handler;

import nut.java.portable.lib.common.handler._Handler;

public abstract class _L_HandlerInteger extends _Handler {

    protected _L_HandlerInteger() {
    }

    public static int compare(final int a, final int b) {
        return Integer.compare(a, b);
    }
}
