package nut.java.portable.lib.common.lite.lite.exception;

/** Thrown for an operation an object does not support. */
public class NutUnsupportedOperationException extends CommonNutException {
    private static final long serialVersionUID = 1L;

    public NutUnsupportedOperationException() {
        super();
    }
}
