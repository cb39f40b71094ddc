/*
 * Builds the library's collection types by pairing a java.util collection with ListWrapper,
 * SetWrapper or QueueWrapper. Creation goes through the one shared Factory returned by factory(),
 * plus the static asOrderedSet. The read-only view methods cast their argument back to the wrapper
 * class to reach the wrapped collection, so they only accept instances made by these wrappers; any
 * other implementation fails with ClassCastException.
 */
package nut.java.portable.lib.common.util.collection.handler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.util.collection.core.ListWrapper;
import nut.java.portable.lib.common.util.collection.core.QueueWrapper;
import nut.java.portable.lib.common.util.collection.core.SetWrapper;
import nut.java.portable.lib.common.util.collection.core._IDistinctList;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.collection.core._IOrderedSet;
import nut.java.portable.lib.common.util.collection.core._IQueue;
import nut.java.portable.lib.common.util.collection.core._ISet;

/** Creates the library's collections. */
public abstract class _HandlerCollection extends _Handler {
    /**
     * A single stateless Factory is shared by all callers, and its private constructor makes this
     * field the only instance.
     */
    private static final Factory FACTORY = new Factory();

    protected _HandlerCollection() {
    }

    public static Factory factory() {
        return FACTORY;
    }

    /** An unmodifiable, insertion-ordered, duplicate-free copy of {@code values}. */
    @SafeVarargs
    public static <T> _IOrderedSet<T> asOrderedSet(final T... values) {
        final Set<T> set = new LinkedHashSet<>();
        // LinkedHashSet keeps the first occurrence of each value, in order; for example, the
        // values b, a, b iterate as b, a.
        Collections.addAll(set, values);
        // Wrapped unmodifiable, so add and remove on the result throw
        // UnsupportedOperationException.
        return new SetWrapper<>(Collections.unmodifiableSet(set));
    }

    public static final class Factory {

        private Factory() {
        }

        public <T> _IList<T> newArrayList() {
            return new ListWrapper<>(new ArrayList<>());
        }

        /** An insertion-ordered set also read by index. */
        public <T> _IDistinctList<T> newLinkedHashSet() {
            return new SetWrapper<>(new LinkedHashSet<>());
        }

        /** A mutable insertion-ordered copy of {@code values}. */
        public <T> _IOrderedSet<T> linkedHashSetFrom(final Iterable<? extends T> values) {
            final Set<T> set = new LinkedHashSet<>();
            // Later duplicates are ignored, and the result stays mutable, unlike the one from
            // asOrderedSet.
            for (final T value : values) {
                set.add(value);
            }
            return new SetWrapper<>(set);
        }

        /** A read-only view of {@code set}. */
        public <T> _IOrderedSet<T> unmodifiableOrderedSetOf(final _IOrderedSet<T> set) {
            // A view, not a copy: later changes made through the original wrapper are visible
            // through this one.
            return new SetWrapper<>(Collections.unmodifiableSet(((SetWrapper<T>) set).toJava()));
        }

        /** A read-only view of {@code list}. */
        public <T> _IList<T> unmodifiableListOf(final _IList<T> list) {
            return new ListWrapper<>(Collections.unmodifiableList(((ListWrapper<T>) list).toJava()));
        }

        /** A set comparing its elements by identity. */
        public <T> _ISet<T> hashSetOfIdentity() {
            // The set is backed by an IdentityHashMap, so two equal but distinct objects are both
            // kept, and contains matches only the same reference.
            return new SetWrapper<>(Collections.newSetFromMap(new IdentityHashMap<>()));
        }

        /** A first-in first-out queue. */
        public <T> _IQueue<T> newArrayListDequeue() {
            // ArrayDeque rejects null elements, so add(null) on this queue throws
            // NullPointerException.
            return new QueueWrapper<>(new ArrayDeque<>());
        }
    }
}
