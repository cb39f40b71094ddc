package nut.java.portable.lib.common.handler;

import nut.java.portable.lib.common.core._Helper;

/** Base of the static handlers. */
public abstract class _Handler extends _Helper {

    protected _Handler() {
    }

    /** Does nothing: makes an empty body explicit. */
    public static void idle() {
    }
}
