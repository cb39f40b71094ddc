package nut.java.portable.lib.common.lite.io.core;

/** A sink of text, written through directives. */
public interface _L_IOutWriter {
    /** What to write. */
    interface _IDirective {
        String text();
    }

    /** Appends the directive's text. */
    void write(_IDirective directive);
}
