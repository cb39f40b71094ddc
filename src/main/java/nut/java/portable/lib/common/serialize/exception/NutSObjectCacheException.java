package nut.java.portable.lib.common.serialize.exception;

import nut.java.portable.lib.common.lite.lite.exception.CommonNutException;

/**
 * Thrown when a node is not in the cache pool of a root (options "not.found", "not.removed").
 */
public class NutSObjectCacheException extends CommonNutException {

    private static final long serialVersionUID = 1L;
}
