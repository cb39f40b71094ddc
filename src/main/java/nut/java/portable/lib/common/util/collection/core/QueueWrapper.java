/*
 * Adapts a Deque to _IQueue as a first-in first-out queue: the inherited add appends at the tail,
 * poll takes from the head, and last peeks at the tail; both return null when the deque is empty.
 */
package nut.java.portable.lib.common.util.collection.core;

import java.util.Deque;

/** An {@link _IQueue} over a {@link Deque}. */
public final class QueueWrapper<T> extends CollectionWrapper<T, Deque<T>> implements _IQueue<T> {

    public QueueWrapper(final Deque<T> inner) {
        super(inner);
    }

    @Override
    public T poll() {
        return this.inner.pollFirst();
    }

    @Override
    public T last() {
        return this.inner.peekLast();
    }

    @Override
    public boolean isEmpty() {
        return this.inner.isEmpty();
    }
}
