package nut.java.portable.lib.common.util.iterable;

import java.util.stream.StreamSupport;

import nut.java.portable.lib.common.util.stream.Stream;

/** An {@link Iterable} of the library, usable in for-each loops. */
public interface _IIterable<T> extends Iterable<T> {

    /** A sequential stream of the elements. */
    default Stream<T> stream() {
        return Stream.wrap(StreamSupport.stream(this.spliterator(), false));
    }
}
