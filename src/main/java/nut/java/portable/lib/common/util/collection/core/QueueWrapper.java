package nut.java.portable.lib.common.util.collection.core;

import java.util.Deque;
import java.util.Iterator;

/** An {@link _IQueue} over a {@link Deque}. */
public final class QueueWrapper<T> implements _IQueue<T> {
    private final Deque<T> inner;

    public QueueWrapper(final Deque<T> inner) {
        this.inner = inner;
    }

    @Override
    public boolean add(final T value) {
        return this.inner.add(value);
    }

    @Override
    public T poll() {
        return this.inner.pollFirst();
    }

    @Override
    public T first() {
        return this.inner.peekFirst();
    }

    @Override
    public T last() {
        return this.inner.peekLast();
    }

    @Override
    public void clear() {
        this.inner.clear();
    }

    @Override
    public int size() {
        return this.inner.size();
    }

    @Override
    public boolean isEmpty() {
        return this.inner.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return this.inner.iterator();
    }

    @Override
    public String toString() {
        return this.inner.toString();
    }
}
