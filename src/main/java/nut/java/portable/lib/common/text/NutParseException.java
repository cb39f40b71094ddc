/*
 * Declares the parse exception and a nested builder of its details, whose setters each store one
 * field and return the same builder so calls chain, as in
 * newExceptionParameters().setCause(e).setUnexpectedUnicodeOption(). The cause is kept apart from
 * the argument array that toArguments builds.
 */
package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.lite.lite.exception.CommonNutException;

/**
 * Thrown when a text cannot be parsed. Its arguments are {@code {fragment, line, column}}.
 */
public class NutParseException extends CommonNutException {
    private static final long serialVersionUID = 1L;

    /** Builder of the option, fragment, position and cause of a {@link NutParseException}. */
    public static class Parameters extends _Object {
        public static final String UNEXPECTED_CHARACTER = "unexpected.character";
        public static final String UNEXPECTED_END = "unexpected.end";
        public static final String UNEXPECTED_UNICODE = "unexpected.unicode";

        /**
         * Null until a setter runs, which getOption reports as UNEXPECTED_CHARACTER;
         * setOption(null) brings that default back.
         */
        private String option;
        private String fragment;
        /**
         * Line and column stay 0 when never set and fragment stays null, so toArguments then
         * yields {null, 0, 0}.
         */
        private int line;
        private int column;
        private Throwable cause;

        public Parameters setOption(final String option) {
            this.option = option;
            return this;
        }

        /**
         * A later option setter on the same builder replaces whichever option was set before.
         */
        public Parameters setUnexpectedEndOption() {
            return this.setOption(UNEXPECTED_END);
        }

        public Parameters setUnexpectedUnicodeOption() {
            return this.setOption(UNEXPECTED_UNICODE);
        }

        public Parameters setFragment(final String fragment) {
            this.fragment = fragment;
            return this;
        }

        public Parameters setLine(final int line) {
            this.line = line;
            return this;
        }

        public Parameters setColumn(final int column) {
            this.column = column;
            return this;
        }

        public Parameters setCause(final Throwable cause) {
            this.cause = cause;
            return this;
        }

        /** The option, {@link #UNEXPECTED_CHARACTER} when none was set. */
        public String getOption() {
            return this.option == null ? UNEXPECTED_CHARACTER : this.option;
        }

        public Throwable getCause() {
            return this.cause;
        }

        /**
         * A new array is built on each call, with line and column boxed, so changing it does not
         * alter the builder.
         */
        public Object[] toArguments() {
            return new Object[] { this.fragment, this.line, this.column };
        }
    }
}
