package nut.java.portable.lib.common.serialize.exception;

import nut.java.portable.lib.common.lite.lite.exception.NutUnsupportedOperationException;

/**
 * Thrown when a serialization node cannot perform an operation. Arguments: {0} method signature, {1} node.
 */
public class NutSObjectUnsupportedOperationException extends NutUnsupportedOperationException {

    private static final long serialVersionUID = 1L;
}
