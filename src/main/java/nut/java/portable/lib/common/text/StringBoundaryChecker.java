package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.util.optional.Optional;

/**
 * Tells whether a token ends at the next position. It only looks: the caller consumes the boundary, or leaves it.
 */
public final class StringBoundaryChecker extends _Object {
    private final _IBoundaryInstruction[] instructions;

    private StringBoundaryChecker(final _IBoundaryInstruction[] instructions) {
        super();
        this.instructions = instructions.clone();
    }

    public static StringBoundaryChecker of(final _IBoundaryInstruction... instructions) {
        return new StringBoundaryChecker(instructions);
    }

    /**
     * Tries the instructions in order at the next position, without consuming.
     * @return the boundary text of the first match, or empty
     */
    public Optional<String> tryParse(final _IStringIterator iterator) {
        for (final _IBoundaryInstruction instruction : this.instructions) {
            final int length = instruction.match(iterator);
            if (length > 0) {
                return Optional.of(iterator.peekString(length));
            }
        }
        return Optional.ofNullable(null);
    }
}
