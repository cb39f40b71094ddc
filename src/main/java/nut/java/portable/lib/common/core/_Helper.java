package nut.java.portable.lib.common.core;

/** Base of the static-only helper classes. */
public abstract class _Helper {

    protected _Helper() {
    }
}
