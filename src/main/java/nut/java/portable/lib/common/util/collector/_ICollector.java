package nut.java.portable.lib.common.util.collector;

import java.util.stream.Collector;

/** A reduction of a stream's elements into a result. */
public interface _ICollector<T, A, R> extends Collector<T, A, R> {
}
