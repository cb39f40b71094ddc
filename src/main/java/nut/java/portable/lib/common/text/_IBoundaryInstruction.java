package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._IStringIterator;

/** One way a token may end, see {@link StringBoundaryChecker}. */
public interface _IBoundaryInstruction {
    /** Length of the boundary at the iterator's next position, {@code 0} if none; consumes nothing. */
    int match(_IStringIterator iterator);
}
