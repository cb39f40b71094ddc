package nut.java.portable.lib.common.text;

/** One escape rule of a {@link StringEscapeTransformer}. */
public interface _IEscapeInstruction {
    /** A text and the number of source chars it stands for. */
    final class Match {
        private final String text;
        private final int length;

        public Match(final String text, final int length) {
            this.text = text;
            this.length = length;
        }

        public String text() {
            return this.text;
        }

        public int length() {
            return this.length;
        }
    }

    /**
     * Matches an escape at the reader's next position, without consuming.
     * @return the unescaped text and the escape's length, or {@code null}
     * @throws NutParseException or {@link NutIllegalCodePointException} for an invalid escape
     */
    Match unescape(_IStringReader<?,?> reader);

    /**
     * Matches a char to escape at {@code index} of {@code source}.
     * @return the escaped text and the number of source chars it replaces, or {@code null} (the default: nothing is escaped)
     */
    default Match escape(final String source, final int index) {
        return null;
    }
}
