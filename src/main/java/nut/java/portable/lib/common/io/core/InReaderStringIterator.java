/*
 * Buffers the reader's whole input at construction, then walks it by index, where an offset of -1
 * means nothing is consumed yet. next and prev keep lineOffsets in step with the position. next
 * records where a new line starts after a line break, and prev removes that entry when it steps
 * back over the char that ended the line, so line and column stay right in either direction. read,
 * seek and resetToMark all move through next and prev, and toMatcher exposes the unconsumed rest
 * to regex matching.
 */
package nut.java.portable.lib.common.io.core;

import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import nut.java.portable.lib.common.core.CommonMatcher;
import nut.java.portable.lib.common.core.CommonPattern;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.lite.io.core._L_IInReader;

/**
 * {@link _IStringIterator} over the whole text of a {@link _L_IInReader}, read at construction.
 * A line ends after {@code '\n'}, or after a {@code '\r'} not followed by {@code '\n'}.
 */
public class InReaderStringIterator extends _Object implements _IStringIterator {
    private final StringBuilder buffer = new StringBuilder();
    /** Offsets of the first char of each line after the first. */
    private final List<Integer> lineOffsets = new ArrayList<>();
    private final _IColumnList columns = new _IColumnList() {
        @Override
        public int size() {
            return InReaderStringIterator.this.lineOffsets.size();
        }

        @Override
        public int lineOffset() {
            // Line one starts at 0; later lines start at the last recorded offset. For example,
            // after consuming "ab\ncd" the list is [3].
            return this.size() == 0 ? 0 : InReaderStringIterator.this.lineOffsets.get(this.size() - 1);
        }
    };
    private int offset = -1;
    private int markOffset = -1;
    private boolean reverse;

    public InReaderStringIterator(final _L_IInReader reader) {
        super();
        int c;
        while ((c = reader.read()) != -1) {
            this.buffer.append((char) c);
        }
    }

    @Override
    public char next() {
        if (!this.has(1)) {
            throw new NoSuchElementException();
        }
        final int index = ++this.offset;
        final char c = this.buffer.charAt(index);
        // A '\r' ends a line only when no '\n' follows, so "\r\n" is one line end, recorded at the
        // '\n'. Here peek(1) looks at the char after the one just consumed.
        if (c == '\n' || (c == '\r' && this.peek(1) != '\n')) {
            this.lineOffsets.add(index + 1);
        }
        return c;
    }

    @Override
    public char prev() {
        if (!this.has(0)) {
            throw new NoSuchElementException();
        }
        final int size = this.lineOffsets.size();
        // The last entry equals offset + 1 exactly when the current char ended that line; for
        // example, a '\n' at index 2 recorded 3.
        if (size > 0 && this.lineOffsets.get(size - 1) == this.offset + 1) {
            this.lineOffsets.remove(size - 1);
        }
        return this.buffer.charAt(this.offset--);
    }

    @Override
    public char current() {
        return this.peek(0);
    }

    @Override
    public char peek(final int offset) {
        return this.has(offset) ? this.buffer.charAt(this.offset + offset) : '\0';
    }

    @Override
    public boolean has(final int offset) {
        final int index = this.offset + offset;
        return index >= 0 && index < this.buffer.length();
    }

    @Override
    public int read(final int length) {
        int moved = 0;
        // In reverse, has(0) checks that a current char exists to step back over.
        while (moved < length && this.has(this.reverse ? 0 : 1)) {
            if (this.reverse) {
                this.prev();
            } else {
                this.next();
            }
            moved++;
        }
        return moved;
    }

    @Override
    public int offset() {
        return this.offset;
    }

    @Override
    public void mark() {
        this.markOffset = this.offset;
    }

    @Override
    public void resetToMark() {
        // Before any mark, markOffset is -1, so this rewinds to the start.
        this.seek(this.markOffset);
    }

    @Override
    public _IColumnList columns() {
        return this.columns;
    }

    @Override
    public CommonMatcher toMatcher(final CommonPattern pattern) {
        // The view starts at offset + 1, so a match begins at the next unconsumed char.
        return pattern.matcher(CharBuffer.wrap(this.buffer, this.offset + 1, this.buffer.length()));
    }

    @Override
    public void reverse() {
        this.reverse = true;
    }

    @Override
    public void forward() {
        this.reverse = false;
    }

    @Override
    public boolean isReverse() {
        return this.reverse;
    }
}
