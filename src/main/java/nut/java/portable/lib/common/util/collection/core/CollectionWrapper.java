package nut.java.portable.lib.common.util.collection.core;

import java.util.Collection;
import java.util.Iterator;

/** Base of the wrappers over a {@link Collection}: the operations they share. */
abstract class CollectionWrapper<T, C extends Collection<T>> {
    protected final C inner;

    CollectionWrapper(final C inner) {
        this.inner = inner;
    }

    /** The wrapped collection. */
    public C toJava() {
        return this.inner;
    }

    public boolean add(final T value) {
        return this.inner.add(value);
    }

    public int size() {
        return this.inner.size();
    }

    public Iterator<T> iterator() {
        return this.inner.iterator();
    }
}
