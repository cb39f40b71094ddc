package nut.java.portable.lib.common.util.stream;

import java.util.AbstractMap;
import java.util.Map;

import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;
import nut.java.portable.lib.common.util.optional.Optional;

/** A stream of left/right pairs. */
public class JoinStream<L, R> {
    private final java.util.stream.Stream<Map.Entry<L, R>> inner;

    protected JoinStream(final java.util.stream.Stream<Map.Entry<L, R>> inner) {
        this.inner = inner;
    }

    /**
     * Pairs each element (left) with the text {@code rightMapper} gives for it (right); elements whose right value is
     * null are dropped. For {@link Stream#box}.
     */
    public static <L> _IFunction<Stream<L>, JoinStream<L, String>> inner(final _IFunction<? super L, String> rightMapper) {
        return stream -> new JoinStream<>(stream.toJava()
                .<Map.Entry<L, String>>map(left -> new AbstractMap.SimpleImmutableEntry<>(left, rightMapper.exec(left)))
                .filter(entry -> entry.getValue() != null));
    }

    /** Keeps the pairs whose right value satisfies {@code predicate}. */
    public JoinStream<L, R> filterRight(final _IPredicate<? super R> predicate) {
        return new JoinStream<>(this.inner.filter(entry -> predicate.exec(entry.getValue())));
    }

    /** The left value of any remaining pair. */
    public Optional<L> findAny() {
        return Optional.ofNullable(this.inner.findAny().map(Map.Entry::getKey).orElse(null));
    }
}
