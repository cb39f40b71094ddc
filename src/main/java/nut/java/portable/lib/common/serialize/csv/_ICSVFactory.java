/*
 * Declares the single factory method that yields a root for reading and building CSV trees.
 */
package nut.java.portable.lib.common.serialize.csv;

import nut.java.portable.lib.common.core._IFactory;
import nut.java.portable.reflect.common.AccessPoint;

public interface _ICSVFactory extends _IFactory {

    @AccessPoint
    _ICSVRoot newCsvRoot();

}
