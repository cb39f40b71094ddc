package nut.java.portable.lib.common.handler;

import nut.java.portable.lib.common.lite.lite.exception.CommonNutException;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;

/** Builds the library's exceptions from their no-argument constructor; never throws them. */
public abstract class _HandlerException extends _Handler {

    protected _HandlerException() {
    }

    public static <T extends CommonNutException> T newInstance(final _ISupplier<T> constructor, final Object... arguments) {
        return newOptionInstance(constructor, null, null, arguments);
    }

    public static <T extends CommonNutException> T newOptionInstance(final _ISupplier<T> constructor, final String option) {
        return newOptionInstance(constructor, option, null);
    }

    /** Creates the exception, sets its cause when not null, its option (null: none) and its arguments. */
    public static <T extends CommonNutException> T newOptionInstance(final _ISupplier<T> constructor, final String option,
            final Throwable cause, final Object... arguments) {
        final T exception = constructor.exec();
        if (cause != null) {
            exception.initCause(cause);
        }
        exception.setOption(option);
        exception.setArguments(arguments);
        return exception;
    }
}
