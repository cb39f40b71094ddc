/*
 * Declares the single factory method that yields a root for reading and building JSON trees.
 */
package nut.java.portable.lib.common.serialize.json;

import nut.java.portable.lib.common.core._IFactory;
import nut.java.portable.reflect.common.AccessPoint;

public interface _IJSONFactory extends _IFactory {

    @AccessPoint
    _IJSONRoot newJsonRoot();

}
