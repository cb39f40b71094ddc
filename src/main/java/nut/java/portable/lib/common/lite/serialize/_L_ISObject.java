package nut.java.portable.lib.common.lite.serialize;

import nut.java.portable.lib.common.lite.math._L_IBigDecimal;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;

/**
 * Lite view of a serialization node: its type value, its leaf setters and the creation of sibling nodes.
 */
public interface _L_ISObject {

    /** 1 empty, 2 boolean, 3 integer, 4 decimal, 5 string, 6 data, 7 array, 8 object, 9 root */
    int getTypeValue();

    _L_ISObject setBoolean(Boolean value);

    _L_ISObject setInteger(_L_IBigInteger value);

    _L_ISObject setDecimal(_L_IBigDecimal value);

    _L_ISObject setString(String value);

    _L_ISObject setData(byte[] value);

    _L_ISObject newSEmpty(boolean cache);

    _L_ISObject newSBoolean(boolean cache);

    _L_ISObject newSInteger(boolean cache);

    _L_ISObject newSDecimal(boolean cache);

    _L_ISObject newSString(boolean cache);

    _L_ISObject newSData(boolean cache);

    _L_ISObject newSArray(boolean cache);

    _L_ISObject newSObject(boolean cache);

    /** The single child of a root */
    _L_ISObject getChild();

}
