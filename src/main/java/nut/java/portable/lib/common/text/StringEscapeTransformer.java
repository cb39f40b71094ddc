package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._IStringManager;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.util.optional.Optional;

/**
 * Reads escape sequences (consuming exactly what matched) and escapes text in one left-to-right pass.
 */
public final class StringEscapeTransformer extends _Object {
    private final _IEscapeInstruction[] instructions;

    private StringEscapeTransformer(final _IEscapeInstruction[] instructions) {
        super();
        this.instructions = instructions.clone();
    }

    public static StringEscapeTransformer of(final _IEscapeInstruction... instructions) {
        return new StringEscapeTransformer(instructions);
    }

    /** @see #tryUnescape(_IStringManager, _IStringReader, boolean) */
    public Optional<String> tryUnescape(final _IStringManager manager, final _IStringReader<?,?> reader) {
        return this.tryUnescape(manager, reader, false);
    }

    /**
     * Tries the instructions in order at the reader's next position. On the first match, consumes it through
     * {@link _IStringReader#next()} and appends the unescaped text to {@code manager}, or the text as written
     * when {@code preserve} is true.
     * @return the appended text, or empty when nothing matched (nothing is consumed then)
     */
    public Optional<String> tryUnescape(final _IStringManager manager, final _IStringReader<?,?> reader, final boolean preserve) {
        if (!reader.hasNext()) {
            return Optional.ofNullable(null);
        }
        for (final _IEscapeInstruction instruction : this.instructions) {
            final _IEscapeInstruction.Match match = instruction.unescape(reader);
            if (match != null && match.length() > 0) {
                final String appended = preserve ? reader.peekString(match.length()) : match.text();
                reader.seekBy(match.length());
                manager.append(appended);
                return Optional.of(appended);
            }
        }
        return Optional.ofNullable(null);
    }

    /** Escapes {@code s} in one pass: at each position the first instruction that escapes it wins. */
    public String escape(final String s) {
        final StringBuilder builder = new StringBuilder();
        int index = 0;
        while (index < s.length()) {
            _IEscapeInstruction.Match match = null;
            for (int i = 0; i < this.instructions.length && match == null; i++) {
                match = this.instructions[i].escape(s, index);
            }
            if (match == null || match.length() <= 0) {
                builder.append(s.charAt(index++));
            } else {
                builder.append(match.text());
                index += match.length();
            }
        }
        return builder.toString();
    }
}
