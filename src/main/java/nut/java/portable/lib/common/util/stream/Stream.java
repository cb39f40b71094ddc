package nut.java.portable.lib.common.util.stream;

import java.util.function.Consumer;

import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.collector._ICollector;
import nut.java.portable.lib.common.util.optional.Optional;

/** A sequence of elements processed once: wraps {@link java.util.stream.Stream}. */
public class Stream<T> {
    private final java.util.stream.Stream<T> inner;

    protected Stream(final java.util.stream.Stream<T> inner) {
        this.inner = inner;
    }

    public static <T> Stream<T> wrap(final java.util.stream.Stream<T> inner) {
        return new Stream<>(inner);
    }

    @SafeVarargs
    public static <T> Stream<T> of(final T... values) {
        return new Stream<>(java.util.stream.Stream.of(values));
    }

    /** The wrapped stream. */
    public java.util.stream.Stream<T> toJava() {
        return this.inner;
    }

    public void forEachNut(final Consumer<? super T> action) {
        this.inner.forEach(action);
    }

    public <R, A> R collect(final _ICollector<? super T, A, R> collector) {
        return this.inner.collect(collector);
    }

    /** Applies {@code function} to this stream. */
    public <R> R box(final _IFunction<? super Stream<T>, ? extends R> function) {
        return function.exec(this);
    }

    public <R> Stream<R> map(final _IFunction<? super T, ? extends R> function) {
        return new Stream<>(this.inner.map(function::exec));
    }

    public Stream<T> filter(final _IPredicate<? super T> predicate) {
        return new Stream<>(this.inner.filter(predicate::exec));
    }

    /** Any element; empty when there is none or it is null. */
    public Optional<T> findAny() {
        return Optional.ofNullable(this.inner.findAny().orElse(null));
    }

    public Optional<T> findFirst() {
        return Optional.ofNullable(this.inner.findFirst().orElse(null));
    }

    public long count() {
        return this.inner.count();
    }

    public _IList<T> toList() {
        final _IList<T> list = _HandlerCollection.factory().newArrayList();
        this.inner.forEachOrdered(list::add);
        return list;
    }
}
