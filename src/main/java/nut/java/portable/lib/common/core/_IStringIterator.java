package nut.java.portable.lib.common.core;

/**
 * Iterator over the UTF-16 chars of a text, with look-ahead, mark and line/column tracking.
 * {@link #offset()} is the index of {@link #current()}, the last consumed char ({@code -1} before the first {@link #next()}).
 * Relative positions: {@code peek(1)} is the next char, {@code peek(0)} the current one.
 * A newline is {@code "\r\n"}, {@code "\n"} or {@code "\r"}.
 */
public interface _IStringIterator {
    /** Result of an anchored look-ahead match. */
    final class MatcherBox {
        private final boolean found;
        private final CommonMatcher matcher;

        public MatcherBox(final boolean found, final CommonMatcher matcher) {
            this.found = found;
            this.matcher = matcher;
        }

        public boolean isFound() {
            return this.found;
        }

        public CommonMatcher matcher() {
            return this.matcher;
        }
    }

    /** Record of the lines already passed. */
    interface _IColumnList {
        /** Number of lines passed (the current line is {@code size() + 1}). */
        int size();

        /** Offset of the first char of the current line. */
        int lineOffset();
    }

    /** Consumes and returns the next char. */
    char next();

    /** Steps back over {@link #current()} and returns it. */
    char prev();

    /** The char at {@link #offset()}. */
    char current();

    /** The char at the relative position, {@code '\0'} when out of range. */
    char peek(int offset);

    /** Whether the relative position exists. */
    boolean has(int offset);

    /** Moves up to {@code length} chars in the current direction; returns how many it moved. */
    int read(int length);

    int offset();

    void mark();

    void resetToMark();

    _IColumnList columns();

    /** Matcher of the pattern over the remaining input, starting at the next char. */
    CommonMatcher toMatcher(CommonPattern pattern);

    void reverse();

    void forward();

    boolean isReverse();

    /** 1-based line of the next char. */
    default int line() {
        return this.columns().size() + 1;
    }

    /** Number of chars consumed on the current line: the next char is at {@code column() + 1}. */
    default int column() {
        return this.offset() + 1 - this.columns().lineOffset();
    }

    default boolean hasNext() {
        return this.has(1);
    }

    default char peekNext() {
        return this.peek(1);
    }

    /** The next up to {@code length} chars, never {@code null}. */
    default String peekString(final int length) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= length && this.has(i); i++) {
            builder.append(this.peek(i));
        }
        return builder.toString();
    }

    default boolean hasNextNewline() {
        return this.hasNext() && (this.peekNext() == '\n' || this.peekNext() == '\r');
    }

    /** Consumes one newline ({@code "\r\n"} as a unit) and returns it. */
    default String nextNewline() {
        final char c = this.next();
        if (c == '\r' && this.hasNext() && this.peekNext() == '\n') {
            this.next();
            return "\r\n";
        }
        return String.valueOf(c);
    }

    default boolean hasNextWhitespace() {
        return this.hasNext() && Character.isWhitespace(this.peekNext());
    }

    default boolean hasPrev() {
        return this.has(0);
    }

    default boolean hasPrevNewline() {
        return this.hasPrev() && (this.current() == '\n' || this.current() == '\r');
    }

    /** Steps back over one newline ({@code "\r\n"} as a unit) and returns it. */
    default String prevNewline() {
        final char c = this.prev();
        if (c == '\n' && this.hasPrev() && this.current() == '\r') {
            this.prev();
            return "\r\n";
        }
        return String.valueOf(c);
    }

    /** {@code delta} times {@link #next()} (or {@code -delta} times {@link #prev()}). */
    default void seekBy(final int delta) {
        for (int i = 0; i < delta; i++) {
            this.next();
        }
        for (int i = 0; i > delta; i--) {
            this.prev();
        }
    }

    default void seek(final int offset) {
        this.seekBy(offset - this.offset());
    }

    /** Anchored match of the pattern at the next char. */
    default MatcherBox look(final CommonPattern pattern) {
        final CommonMatcher matcher = this.toMatcher(pattern);
        return new MatcherBox(matcher.lookingAt(), matcher);
    }
}
