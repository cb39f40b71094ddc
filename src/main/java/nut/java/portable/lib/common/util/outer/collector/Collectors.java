/*
 * Adapts java.util.stream.Collectors to the library's _ICollector. Each factory builds a standard
 * Collector, turning library functions into JDK ones with method references such as mapper::exec,
 * and passes the result through wrap, which forwards the five Collector methods. Downstream
 * _ICollector arguments go straight into the JDK methods, which means every _ICollector is itself
 * a java.util.stream.Collector. toList builds its collector from scratch around the library's list
 * from _HandlerCollection.
 */
package nut.java.portable.lib.common.util.outer.collector;

import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

import nut.java.portable.lib.common.handler._Handler;
import nut.java.portable.lib.common.lite.lite.function.bi._IBiFunction;
import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.collector._ICollector;
import nut.java.portable.lib.common.util.optional.Optional;

/** The library's collectors, over {@link java.util.stream.Collectors}. */
public abstract class Collectors extends _Handler {

    protected Collectors() {
    }

    /** Joins the texts with {@code delimiter} between them, within {@code prefix} and {@code suffix}. */
    public static <T extends CharSequence> _ICollector<T, ?, String> joining(final CharSequence prefix, final CharSequence suffix,
            final CharSequence delimiter) {
        // The lambda only widens T to CharSequence for the JDK joining collector, which takes
        // delimiter, prefix and suffix in that order. For example, with prefix [, suffix ] and
        // delimiter a comma, the elements a and b give [a,b], and no elements give [].
        return wrap(java.util.stream.Collectors.mapping((T t) -> (CharSequence) t,
                java.util.stream.Collectors.joining(delimiter, prefix, suffix)));
    }

    /** Maps each element to a text, then joins as {@link #joining(CharSequence, CharSequence, CharSequence)}. */
    public static <T> _ICollector<T, ?, String> joining(final _IFunction<? super T, ? extends CharSequence> mapper,
            final CharSequence prefix, final CharSequence suffix, final CharSequence delimiter) {
        return wrap(java.util.stream.Collectors.mapping(mapper::exec, java.util.stream.Collectors.joining(delimiter, prefix, suffix)));
    }

    public static <T, U, A, R> _ICollector<T, ?, R> mapping(final _IFunction<? super T, ? extends U> mapper,
            final _ICollector<? super U, A, R> downstream) {
        return wrap(java.util.stream.Collectors.mapping(mapper::exec, downstream));
    }

    public static <T, A, R> _ICollector<T, ?, R> filtering(final _IPredicate<? super T> predicate,
            final _ICollector<? super T, A, R> downstream) {
        // Each element is tested before the downstream accumulates it, so rejected elements never
        // reach the downstream; when none pass, the result is the downstream's empty result.
        return wrap(java.util.stream.Collectors.filtering(predicate::exec, downstream));
    }

    public static <T, A, R, RR> _ICollector<T, A, RR> collectingAndThen(final _ICollector<T, A, R> downstream,
            final _IFunction<R, RR> finisher) {
        // finisher runs once on the downstream's result, after all elements have been accumulated.
        return wrap(java.util.stream.Collectors.collectingAndThen(downstream, finisher::exec));
    }

    /** The reduction by {@code operator}, empty without elements. */
    public static <T> _ICollector<T, ?, Optional<T>> reducing(final BinaryOperator<T> operator) {
        // JDK reducing yields a java.util.Optional, which is converted here to the library's
        // Optional; for example, (a, b) -> a + b over 1, 2, 3 gives 6, and no elements give an
        // empty result.
        return wrap(java.util.stream.Collectors.collectingAndThen(java.util.stream.Collectors.reducing(operator),
                result -> Optional.ofNullable(result.orElse(null))));
    }

    public static <T> _ICollector<T, _IList<T>, _IList<T>> toList() {
        // Each container is a new ArrayList-backed list. The combiner, used when partial results
        // are merged, appends b after a to keep the order and returns a. Collector.of with these
        // three functions sets IDENTITY_FINISH, so the accumulated list itself is the result.
        return wrap(Collector.<T, _IList<T>>of(() -> _HandlerCollection.factory().newArrayList(), _IList::add, (a, b) -> {
            a.addAll(b);
            return a;
        }));
    }

    public static <T, R1, R2, R> _ICollector<T, ?, R> teeing(final _ICollector<? super T, ?, R1> downstream1,
            final _ICollector<? super T, ?, R2> downstream2, final _IBiFunction<? super R1, ? super R2, R> merger) {
        // Every element goes to both downstreams, and merger combines their two results once at
        // the end.
        return wrap(java.util.stream.Collectors.teeing(downstream1, downstream2, merger::exec));
    }

    /**
     * The returned object forwards every call to collector, so all five parts, including
     * characteristics such as IDENTITY_FINISH, are exactly those of the JDK collector.
     */
    private static <T, A, R> _ICollector<T, A, R> wrap(final Collector<T, A, R> collector) {
        return new _ICollector<T, A, R>() {
            @Override
            public Supplier<A> supplier() {
                return collector.supplier();
            }

            @Override
            public BiConsumer<A, T> accumulator() {
                return collector.accumulator();
            }

            @Override
            public BinaryOperator<A> combiner() {
                return collector.combiner();
            }

            @Override
            public Function<A, R> finisher() {
                return collector.finisher();
            }

            @Override
            public Set<Characteristics> characteristics() {
                return collector.characteristics();
            }
        };
    }
}
