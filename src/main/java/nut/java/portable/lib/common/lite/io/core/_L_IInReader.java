package nut.java.portable.lib.common.lite.io.core;

/** A source of text. */
public interface _L_IInReader {
    /** The next UTF-16 unit, or {@code -1} at the end. */
    int read();
}
