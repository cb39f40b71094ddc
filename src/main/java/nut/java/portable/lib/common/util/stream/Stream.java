/*
 * Wraps a java.util.stream.Stream so library code can iterate, collect with an _ICollector, and
 * apply whole-stream functions through box. It keeps the JDK stream as given, so that stream's
 * single-use rule applies: after forEachNut or collect, the same Stream cannot run another
 * terminal operation.
 */
package nut.java.portable.lib.common.util.stream;

import java.util.function.Consumer;

import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.util.collector._ICollector;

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
        // Passes this Stream itself, for example to the function from JoinStream.inner, which
        // reads toJava and continues the pipeline.
        return function.exec(this);
    }
}
