package nut.java.portable.lib.common.lite.lite.exception;

import java.util.Arrays;

/**
 * Base of the library's exceptions: an option key (the kind of error, may be null) and arguments (its details),
 * both rendered by {@link #getMessage()}.
 */
public class CommonNutException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private static final Object[] NO_ARGUMENTS = new Object[0];

    private String option;
    private Object[] arguments = NO_ARGUMENTS;

    public CommonNutException() {
        super();
    }

    public CommonNutException setOption(final String option) {
        this.option = option;
        return this;
    }

    public String getOption() {
        return this.option;
    }

    public CommonNutException setArguments(final Object... arguments) {
        this.arguments = arguments == null ? NO_ARGUMENTS : arguments.clone();
        return this;
    }

    public Object[] getArguments() {
        return this.arguments.clone();
    }

    /** {@code "option: [arguments]"}, the option or the arguments alone when the other is missing. */
    @Override
    public String getMessage() {
        final String renderedArguments = this.arguments.length == 0 ? null : Arrays.deepToString(this.arguments);
        if (this.option == null) {
            return renderedArguments == null ? super.getMessage() : renderedArguments;
        }
        return renderedArguments == null ? this.option : this.option + ": " + renderedArguments;
    }
}
