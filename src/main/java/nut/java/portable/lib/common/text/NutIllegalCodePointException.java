package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.lite.lite.exception.CommonNutException;

/**
 * Thrown when an escaped code point is malformed or out of range. Its argument is the escape text.
 */
public class NutIllegalCodePointException extends CommonNutException {
    private static final long serialVersionUID = 1L;
}
