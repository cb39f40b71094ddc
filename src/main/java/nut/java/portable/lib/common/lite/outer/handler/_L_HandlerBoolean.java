package nut.java.portable.lib.common.lite.outer.handler;

import nut.java.portable.lib.common.handler._Handler;

public abstract class _L_HandlerBoolean extends _Handler {

    protected _L_HandlerBoolean() {
    }

    /** {@code true} for "true" in any case, {@code false} otherwise ({@link Boolean#valueOf(String)}). */
    public static Boolean valueOf(final String s) {
        return Boolean.valueOf(s);
    }
}
