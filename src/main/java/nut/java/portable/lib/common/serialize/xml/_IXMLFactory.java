/*
 * Declares the single factory method that yields a root owning one XML tree and its cache pool.
 */
package nut.java.portable.lib.common.serialize.xml;

import nut.java.portable.lib.common.core._IFactory;
import nut.java.portable.reflect.common.AccessPoint;

public interface _IXMLFactory extends _IFactory {

    @AccessPoint
    _IXMLRoot newXmlRoot();

}
