package nut.java.portable.lib.common.core;

import nut.java.portable.lib.common.reflect.Clazz;

/** Base class of the library's objects. */
public abstract class _Object {

    protected _Object() {
    }

    /** The runtime class of this object. */
    public Clazz<? extends _Object> getClazz() {
        return Clazz.of(this.getClass());
    }

    public String simpleName() {
        return this.getClass().getSimpleName();
    }
}
