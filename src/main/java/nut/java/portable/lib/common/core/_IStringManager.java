package nut.java.portable.lib.common.core;

/**
 * A mutable text buffer collecting the text of the current token.
 */
public interface _IStringManager {
    /** Appends {@code String.valueOf(o)}. */
    _IStringManager append(Object o);

    /** Inserts {@code s} at {@code index}. */
    _IStringManager add(int index, String s);

    void clear();

    int length();

    default boolean isEmpty() {
        return this.length() == 0;
    }

    default boolean nonEmpty() {
        return this.length() > 0;
    }
}
