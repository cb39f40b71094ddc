package nut.java.portable.lib.common.core;

import java.io.Serializable;

/** Base of the enumerations: every constant is a singleton compared by identity. */
@SuppressWarnings("serial")
public abstract class _Enum extends _Object implements Serializable {

    protected _Enum() {
    }

    /** Whether this constant is one of the given ones. */
    public boolean in(_Enum... values) {
        for (final _Enum value : values) {
            if (this == value) {
                return true;
            }
        }
        return false;
    }

    public boolean notIn(_Enum... values) {
        return !this.in(values);
    }
}
