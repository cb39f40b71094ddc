package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.handler._HandlerException;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.text._IEscapeInstruction.Match;
import nut.java.portable.lib.common.util.regex.Pattern;

/** Factories of {@link _IEscapeInstruction}s. */
public class EscapeInstructions extends _Helper {
    public static final String ILLEGAL_CODE_POINT = "illegal.code.point";

    protected EscapeInstructions() {
    }

    /** Reading {@code escaped} yields {@code raw}; writing {@code raw} gives {@code escaped}. */
    public static _IEscapeInstruction string(final String raw, final String escaped) {
        return new _IEscapeInstruction() {
            @Override
            public Match unescape(final _IStringReader<?,?> reader) {
                return !escaped.isEmpty() && escaped.equals(reader.peekString(escaped.length())) ? new Match(raw, escaped.length()) : null;
            }

            @Override
            public Match escape(final String source, final int index) {
                return !raw.isEmpty() && !raw.equals(escaped) && source.startsWith(raw, index) ? new Match(escaped, raw.length()) : null;
            }
        };
    }

    /** {@code prefix} followed by any char yields that char (a newline is not a char here). */
    public static _IEscapeInstruction prefixedCharacter(final char prefix) {
        return reader -> reader.peek(1) == prefix && reader.has(2) ? new Match(String.valueOf(reader.peek(2)), 2) : null;
    }

    /**
     * {@code prefix}+newline ({@code \r\n} as one) yields nothing: a line continuation. At a token's start
     * (empty manager) the blanks after it go too, so that no empty token is made of it.
     */
    public static _IEscapeInstruction lineContinuation(final char prefix) {
        return reader -> {
            if (reader.peek(1) != prefix || (reader.peek(2) != '\n' && reader.peek(2) != '\r')) {
                return null;
            }
            int length = reader.peek(2) == '\r' && reader.peek(3) == '\n' ? 3 : 2;
            while (reader.manager().isEmpty() && reader.peek(length + 1) == ' ') {
                length++;
            }
            return new Match("", length);
        };
    }

    /** Reading a non-empty match of {@code pattern} yields {@code replacement}; nothing is escaped in writing. */
    public static _IEscapeInstruction pattern(final String replacement, final Pattern pattern) {
        return reader -> {
            final _IStringIterator.MatcherBox box = reader.look(pattern);
            return box.isFound() && !box.matcher().group(0).isEmpty() ? new Match(replacement, box.matcher().group(0).length()) : null;
        };
    }

    /**
     * Reading: group 1 of {@code pattern} is a hexadecimal code point, above {@code max} it is illegal.
     * Writing: ISO control chars up to {@code max} are formatted with {@code format}.
     */
    public static _IEscapeInstruction codePointPattern(final int max, final Pattern pattern, final String format) {
        return new _IEscapeInstruction() {
            @Override
            public Match unescape(final _IStringReader<?,?> reader) {
                final _IStringIterator.MatcherBox box = reader.look(pattern);
                if (!box.isFound() || box.matcher().group(0).isEmpty()) {
                    return null;
                }
                final String text = box.matcher().group(0);
                final int codePoint = Integer.parseInt(box.matcher().group(1), 16);
                if (codePoint > max || !Character.isValidCodePoint(codePoint)) {
                    throw _HandlerException.newOptionInstance(NutIllegalCodePointException::new, ILLEGAL_CODE_POINT, null, text);
                }
                return new Match(new String(Character.toChars(codePoint)), text.length());
            }

            @Override
            public Match escape(final String source, final int index) {
                final char c = source.charAt(index);
                return Character.isISOControl(c) && c <= max ? new Match(_HandlerString.format(format, (int) c), 1) : null;
            }
        };
    }

    /** Reading a match of {@code pattern} throws {@link NutIllegalCodePointException}. */
    public static _IEscapeInstruction illegalSymbolCodePointPattern(final Pattern pattern) {
        return reader -> {
            final _IStringIterator.MatcherBox box = reader.look(pattern);
            if (box.isFound()) {
                throw _HandlerException.newOptionInstance(NutIllegalCodePointException::new, ILLEGAL_CODE_POINT, null, box.matcher().group(0));
            }
            return null;
        };
    }

    /** Reading a match of {@code pattern} throws {@link NutParseException} with the match as fragment. */
    public static _IEscapeInstruction invalidSymbolPatternWithMatch(final Pattern pattern) {
        return reader -> {
            final _IStringIterator.MatcherBox box = reader.look(pattern);
            if (box.isFound()) {
                throw reader.newException(reader.newExceptionParameters().setFragment(box.matcher().group(0)));
            }
            return null;
        };
    }
}
