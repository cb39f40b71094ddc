/*
 * A fluent text buffer: append and add return this instance so calls chain, and clear empties the
 * same builder so it can be reused.
 */
package nut.java.portable.lib.common.core;

/**
 * {@link _IStringManager} over a {@link StringBuilder}.
 */
public class StringManager extends _Object implements _IStringManager {
    private final StringBuilder builder = new StringBuilder();

    @Override
    public _IStringManager append(final Object o) {
        this.builder.append(o);
        return this;
    }

    @Override
    public _IStringManager add(final int index, final String s) {
        // The index must lie in [0, length], or insert throws StringIndexOutOfBoundsException.
        this.builder.insert(index, s);
        return this;
    }

    @Override
    public void clear() {
        this.builder.setLength(0);
    }

    @Override
    public int length() {
        return this.builder.length();
    }

    @Override
    public String toString() {
        return this.builder.toString();
    }
}
