package nut.java.portable.lib.common.function;

import java.util.Comparator;
import java.util.function.BinaryOperator;

import nut.java.portable.lib.common.core._Helper;

public final class BinaryOperatorBuilder extends _Helper {

    private BinaryOperatorBuilder() {
    }

    /** The smaller operand, the first one on a tie. */
    public static <T> BinaryOperator<T> minBy(final Comparator<? super T> comparator) {
        return BinaryOperator.minBy(comparator);
    }
}
