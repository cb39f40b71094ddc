/*
 * Static text conversion through String.valueOf, so null gives "null".
 */
package nut.java.portable.lib.common.lite.outer.handler;

import nut.java.portable.lib.common.handler._Handler;

public abstract class _L_HandlerString extends _Handler {

    protected _L_HandlerString() {
    }

    public static String valueOf(final Object o) {
        return String.valueOf(o);
    }
}
