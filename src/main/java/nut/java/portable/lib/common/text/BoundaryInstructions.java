package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.util.regex.Pattern;

/** Factories of {@link _IBoundaryInstruction}s. */
public class BoundaryInstructions extends _Helper {
    protected BoundaryInstructions() {
    }

    /** The next char is {@code c}. */
    public static _IBoundaryInstruction character(final char c) {
        return iterator -> iterator.hasNext() && iterator.peekNext() == c ? 1 : 0;
    }

    /** The next char is one of {@code chars}. */
    public static _IBoundaryInstruction anyCharacter(final String chars) {
        return iterator -> iterator.hasNext() && chars.indexOf(iterator.peekNext()) >= 0 ? 1 : 0;
    }

    /** The next chars are {@code s}; an empty {@code s} never matches. */
    public static _IBoundaryInstruction string(final String s) {
        return iterator -> !s.isEmpty() && s.equals(iterator.peekString(s.length())) ? s.length() : 0;
    }

    /** A non-empty anchored match of {@code pattern} at the next position. */
    public static _IBoundaryInstruction pattern(final Pattern pattern) {
        return iterator -> {
            final _IStringIterator.MatcherBox box = iterator.look(pattern);
            return box.isFound() ? _HandlerString.length(box.matcher().group(0)) : 0;
        };
    }
}
